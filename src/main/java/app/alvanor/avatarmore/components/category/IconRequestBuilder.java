package app.alvanor.avatarmore.components.category;

/**
 * Fluent builder that collects category, page and page size and hands them to
 * IconFetcher.buildUrl. The defaults are page 0, size 60 and a fixed category string.
 */
public class IconRequestBuilder {
    private int page = 0;
    private int pageSize = 60;
    private String category = "情侣头像";
    private IconRequestBuilder() { }
    public static IconRequestBuilder create() { return new IconRequestBuilder(); }

    public IconRequestBuilder setCategory(String c) {
        category = c;
        return this;
    }

    public IconRequestBuilder setPage(int i) {
        page = i;
        return this;
    }

    public IconRequestBuilder setPageSize(int i) {
        pageSize = i;
        return this;
    }

    /**
     * Each call builds the URL from the current values, so the builder can be changed and built
     * again.
     */
    public String build() {
        return IconFetcher.buildUrl(category, page, pageSize);
    }
}
