package app.util;

import okhttp3.FormBody;

public class ClientFactory {


  /**
   * Builds a new FormBody.Builder on every call; nothing is cached.
   */
  public static FormBody.Builder newFormBuilder(){
    return new FormBody.Builder();

  }

}
