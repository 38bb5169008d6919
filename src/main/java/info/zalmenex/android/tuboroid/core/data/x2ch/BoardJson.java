/*
 * Gson model of a JSON board menu. The top level holds the last-modified time as a number and as a
 * string, plus menu_list. Each Category lists its Board entries in category_content, and each
 * Board holds its name, directory, URL and category details. Each @SerializedName gives the JSON
 * key that a field is read from.
 */
package info.zalmenex.android.tuboroid.core.data.x2ch;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BoardJson implements Serializable {
    @SerializedName("last_modify")
    public long lastModify;

    @SerializedName("last_modify_string")
    public String lastModifyString;

    @SerializedName("menu_list")
    public List<Category> menuList;

    public class Board implements Serializable {
        @SerializedName("board_name")
        public String boardName;

        @SerializedName("category")
        public int category;

        @SerializedName("category_name")
        public String categoryName;

        @SerializedName("category_order")
        public int categoryOrder;

        @SerializedName("directory_name")
        public String directoryName;

        @SerializedName("url")
        public String url;
    }

    public class Category implements Serializable {
        @SerializedName("category_content")
        public List<Board> categoryContent;

        @SerializedName("category_name")
        public String categoryName;

        /**
         * The category number arrives here as a string, while Board.category holds it as an int.
         */
        @SerializedName("category_number")
        public String categoryNumber;

        @SerializedName("category_total")
        public int categoryTotal;
    }
}
