package app.alvanor.avatarmore.components.category;

public class ApiUrls {

    private static final String PAGE_URL_FORMAT = "%s/avatarmore/jingxuan/page/%s.json";

    /**
     * The content host: the system property avatarmore.host, read at each call, else the
     * default host.
     */
    public static String host() {
        return System.getProperty("avatarmore.host", "https://pages.example");
    }

    /**
     * page is inserted as decimal text, so page 3 gives .../page/3.json.
     */
    public static String pageUrl(int page) {
        return String.format(PAGE_URL_FORMAT, host(), page);
    }

    public static String categoryListUrl() {
        return host() + "/avatarmore/category/category_list.json";
    }
}
