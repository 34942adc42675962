// Part of the stand-in for the app's backend (stubs/server): the pictures it serves — solid placeholder
// PNGs made in code for the campaigns and the share image, and uploaded base64 pictures checked with ImageIO.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

final class Pictures {

    private Pictures() {}

    /** A PNG of one colour ("#RRGGBB"). */
    static byte[] solidPng(String color, int width, int height) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Decodes an uploaded base64 picture (Android Base64.DEFAULT breaks lines every 76 characters) and
     * checks that it is an image: bad base64 gives UpdateBitmapOpen, bytes that are no image UpdateBitmapFormat.
     */
    static State.Picture decode(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw Api.fail(Api.UPDATE_BITMAP_OPEN, "picture is not base64");
        }
        try {
            if (bytes.length == 0 || ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                throw Api.fail(Api.UPDATE_BITMAP_FORMAT, "picture is not an image");
            }
        } catch (IOException e) {
            throw Api.fail(Api.UPDATE_BITMAP_FORMAT, "picture is not an image");
        }
        boolean png = bytes.length > 4 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        boolean jpg = bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8;
        return new State.Picture(bytes, png ? "image/png" : jpg ? "image/jpeg" : "application/octet-stream");
    }

    /** Stores an uploaded picture under a new name and returns the name. */
    static String store(State st, String prefix, State.Picture pic) {
        String ext = "image/png".equals(pic.type) ? ".png" : "image/jpeg".equals(pic.type) ? ".jpg" : ".img";
        String name = prefix + "-" + st.nextId("picture") + ext;
        st.pictures.put(name, pic);
        return name;
    }
}
