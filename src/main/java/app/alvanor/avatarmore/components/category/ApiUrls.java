package app.alvanor.avatarmore.components.category;

public class ApiUrls {

    private static final String PAGE_URL_FORMAT = "https://pages.example/avatarmore/jingxuan/page/%s.json";
    /**
     * page is inserted as decimal text, so page 3 gives .../page/3.json.
     */
    public static String pageUrl(int page) {
        return String.format(PAGE_URL_FORMAT, page);
    }

    public static String categoryListUrl() {
        return "https://pages.example/avatarmore/category/category_list.json";
    }
}
