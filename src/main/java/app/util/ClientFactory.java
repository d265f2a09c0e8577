package app.util;

public class ClientFactory {


  /**
   * Builds a new h.v.a on every call; nothing is cached.
   */
  public static h.v.a createClient(){
    return new h.v.a();

  }

}
