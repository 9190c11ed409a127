package tv.twitch.android.fragments.channel;

/**
 * Maps a channel pager position to its page type.
 */
final class PageTypeResolver {
    private PageTypeResolver() {
    }

    static ChannelPagerAdapter.PageType fromPosition(int position) {
        return ChannelPagerAdapter.PageType.values()[position];
    }
}
