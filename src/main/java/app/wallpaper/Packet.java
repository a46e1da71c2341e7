package app.wallpaper;

import java.io.Serializable;

/**
 * Implements Serializable so instances can be written with Java object streams.
 */
public class Packet implements Serializable {
  private final String userID;
  private final String packets;
  private final String dest;
  private final String interval;
  private final byte[] icon;

  public Packet(String userID,
      String packets, String dest, String interval, byte[] icon) {
    this.userID = userID;
    this.packets = packets;
    this.dest = dest;
    this.interval = interval;
    this.icon = icon;
  }

  public byte[] getIcon() {
    return icon;
  }

}
