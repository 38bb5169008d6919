// Stand-in for a constants holder of the Firebase remote config library; the project reads only l.
package com.google.firebase.remoteconfig;

public class c_2 {
    public static final int l = 1;
}
