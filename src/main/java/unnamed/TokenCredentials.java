package unnamed;

/**
   * Credentials for token authentication.
   */
  public final class TokenCredentials implements Credentials {
    /**
     * Both fields are final and stored exactly as given; neither value is checked for null.
     */
    public final String id;
    public final String token;

    /**
     * Local constructor.
     *
     * @param id    the id
     * @param token the token
     */
    public TokenCredentials(String id, String token) {
      this.id = id;
      this.token = token;
    }

    @Override
    public final String getId() {
      return id;
    }

    @Override
    public final String getToken() {
      return token;
    }
  }
