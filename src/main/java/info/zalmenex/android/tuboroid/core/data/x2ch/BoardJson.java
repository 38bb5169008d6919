package info.zalmenex.android.tuboroid.core.data.x2ch;

import c5.b_2;

import java.io.Serializable;
import java.util.List;

public class BoardJson implements Serializable {
    @b_2("last_modify")
    public long lastModify;

    @b_2("last_modify_string")
    public String lastModifyString;

    @b_2("menu_list")
    public List<Category> menuList;

    /**
     * A non-static inner class: each instance holds a reference to its enclosing BoardJson, and
     * Java serialization writes that along with it.
     */
    public class Board implements Serializable {
        @b_2("board_name")
        public String boardName;

        @b_2("category")
        public int category;

        @b_2("category_name")
        public String categoryName;

        @b_2("category_order")
        public int categoryOrder;

        @b_2("directory_name")
        public String directoryName;

        @b_2("url")
        public String url;
    }

    public class Category implements Serializable {
        @b_2("category_content")
        public List<Board> categoryContent;

        @b_2("category_name")
        public String categoryName;

        /**
         * Kept as a String, unlike the int category on Board.
         */
        @b_2("category_number")
        public String categoryNumber;

        @b_2("category_total")
        public int categoryTotal;
    }
}
