// Stands in for the image host (static-cdn.jtvnw.net) that the data's logos, box art and
// previews name: each path gets a PNG of the size its name gives ("-320x180.jpg"), coloured by
// the path, so one image always looks the same.
package host.web;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import host.web.WebServer.Response;

final class ImageHandlers {
    static final String IMAGES = "static-cdn.jtvnw.net";
    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})\\.\\w+$");

    private ImageHandlers() {
    }

    static void register(WebServer web) {
        web.route(IMAGES, "GET", "/.+\\.(jpg|jpeg|png)", r -> {
            Matcher size = SIZE.matcher(r.path);
            int width = size.find() ? Math.max(1, Integer.parseInt(size.group(1))) : 150;
            int height = size.find(0) ? Math.max(1, Integer.parseInt(size.group(2))) : 150;
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((r.path.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Response(200, "image/png", png.toByteArray());
        });
    }
}
