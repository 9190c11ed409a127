package tv.twitch.chat;

/**
 * Each badge offers both an SVG and a raster image URL.
 */
public class ChatBadgeImage  {
    public String svgImageUrl;  // URL of the SVG image.
    public String rasterImageUrl;  // URL of the raster image.
}
