/*
 * Model with no state. Each of its three constructors ignores its int arguments and only runs
 * Object's constructor.
 */
package info.zalmenex.android.tuboroid.core.data.common;

public class EmptyModel {

    /**
     * コンストラクタ
     */
    public EmptyModel() {
        super();
    }

    public EmptyModel(int dummy, int dummy2, int dummy3) {
        super();
    }

    public EmptyModel(int dummy) {
        super();
    }
}
