/*
 * A message type whose dispatch method answers numbered requests by creating instances and
 * builders, returning message info, the shared default instance or a lazily built parser, and
 * reporting its initialized state. Class initialization builds DEFAULT_INSTANCE and registers it
 * in MessageBase.defaultInstanceMap, and both Builder constructors hand that instance to the base
 * builder. The bitField, label and expiryTime fields hold each instance's data.
 */
package unnamed;

public final class ProtoMessage
    extends MessageBase<ProtoMessage, ProtoMessage.Builder>
    implements MessageOrBuilder {

    public static final class Builder extends
        MessageBase.BuilderBase<ProtoMessage, Builder> implements
        MessageOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        // The argument only marks this constructor and is not used.
        public Builder(MethodSwitchMap unused) {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dispatch(int method, Object arg0, Object arg1) {
        // The method code is shifted down by one to index MethodSwitchMap.ordinals, so a code of 0
        // indexes -1 and throws; a looked-up value that matches no case falls through to the
        // exception below.
        switch (MethodSwitchMap.ordinals[method - 1]) {
          case 1: { // new mutable instance
            return new ProtoMessage();
          }
          case 2: { // new builder
            return new Builder(null);
          }
          case 3: { // message info
              Object[] objects = new Object[] {
                "", "", ""
              };
            return new MessageInfo(
                DEFAULT_INSTANCE,
                "", objects );
          }
          case 4: { // default instance
            return DEFAULT_INSTANCE;
          }
          case 5: { // lazily created parser
            // Double-checked locking: the volatile PARSER is read once without the lock and again
            // inside it, so threads racing past the first null check still create a single parser.
            MessageParser<ProtoMessage> parser = PARSER;
            if(parser == null){
              synchronized (ProtoMessage.class) {
                parser = PARSER;
                if (parser == null) {
                  parser =
                      new MessageBase.DefaultParser<ProtoMessage>(DEFAULT_INSTANCE);
                  PARSER = parser;
                }
              }
            }
            return parser;
          }
          case 6: { // memoized is-initialized
            // Returns the byte 1 on every call; nothing is stored, and the matching set request
            // below just returns null.
            return (byte) 1;
          }
          case 7: { // set memoized is-initialized
            return null;
          }
        }
        throw new UnsupportedOperationException();
    }


    public static final ProtoMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ProtoMessage();
        // Runs once during class initialization, keying the shared default by this class.
        MessageBase.defaultInstanceMap.put(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    public int bitField;
    public static volatile MessageParser<ProtoMessage> PARSER;
    public String label = "";
    public long expiryTime;
}
