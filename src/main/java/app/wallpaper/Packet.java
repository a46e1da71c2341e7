package app.wallpaper;

import java.io.Serializable;

/**
 * Implements Serializable so instances can be written with Java object streams.
 */
public class Packet implements Serializable {

  public Packet(String userID,
      String packets, String dest, String interval, byte[] icon) {
  }

}
