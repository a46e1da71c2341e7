/*
 * A serializable record of a wallpaper package's file name, title, author, layers text and icon
 * bytes, each set once in the constructor; only the icon can be read back.
 */
package app.wallpaper;

import java.io.Serializable;

public class Packet implements Serializable {
  private final String fileName;
  private final String title;
  private final String author;
  private final String layers;
  private final byte[] icon;

  public Packet(String fileName,
      String title, String author, String layers, byte[] icon) {
    this.fileName = fileName;
    this.title = title;
    this.author = author;
    this.layers = layers;
    this.icon = icon;
  }

  public byte[] getIcon() {
    // Returns the same array the constructor received.
    return icon;
  }

}
