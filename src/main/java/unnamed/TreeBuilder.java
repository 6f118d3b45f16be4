/*
 * Builds a document tree: initialiseParse sets up a fresh Document, reader, tokeniser and element
 * stack, then parse pulls tokens and hands each to the subclass's process until an EOF token is
 * handled. Buffered characters go out before the token that ended them. processStartTag and
 * processEndTag feed synthetic tags through process, reusing two pending tag objects.
 */
package unnamed;

import java.io.Reader;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class TreeBuilder {

    public Tokeniser tokeniser;

    public Document doc;

    public String baseUri;

    public Token currentToken;

    public ParseSettings parseSettings;

    public Token.StartTag startTagPending = new Token.StartTag();

    public Token.EndTag endTagPending = new Token.EndTag();

    public CharacterReader reader;

    public Parser parser;

    public ArrayList<Element> stack;

    public abstract ParseSettings defaultSettings();

    /**
     * Returns the innermost open element, the last one pushed onto the stack, or null when the
     * stack is empty.
     */
    public Element currentElement() {
        int size = stack.size();
        return size > 0 ? stack.get(size-1) : null;
    }

    /**
     * Replaces the document, reader, tokeniser and stack, so state from any earlier parse is
     * discarded; null input or baseUri is rejected first.
     */
    public void initialiseParse(Reader input, String baseUri, Parser parser) {
        Validate.notNull(input, "String input must not be null");
        Validate.notNull(baseUri, "BaseURI must not be null");

        doc = new Document(baseUri);
        doc.parser = parser;
        this.parser = parser;
        this.parseSettings = parser.settings;
        reader = new CharacterReader(input);
        currentToken = null;
        tokeniser = new Tokeniser(reader, parser.errors);
        stack = new ArrayList<Element>(32);
        this.baseUri = baseUri;
    }

    public Document parse(Reader input, String baseUri, Parser parser) {
        initialiseParse(input, baseUri, parser);

        Token token;

        // Each pass runs tokeniser states until a token is ready, then emits buffered characters
        // first, else a pending string, else the tokeniser's current token.
        do {
            Tokeniser tokeniser = this.tokeniser;
            while (!tokeniser.emitPending) {
                tokeniser.state.read(tokeniser, tokeniser.reader);
            }

            if (tokeniser.charBuffer.length() > 0) {
                // if emit is pending, a non-character token was found: return any chars in buffer, and leave token for next read:
                String str = tokeniser.charBuffer.toString();
                StringBuilder charBuffer = tokeniser.charBuffer;
                charBuffer.delete(0, charBuffer.length());
                // emitPending stays set, so the next pass skips reading; e.g. a buffer of "ab"
                // before a tag yields a character token "ab", then the tag.
                tokeniser.pending = null;
                Token.Character character = tokeniser.characterToken;
                token = character;
                character.data = str;
            }else {
                String pending = tokeniser.pending;
                if (pending != null) {
                    Token.Character character = tokeniser.characterToken;
                    character.data = pending;
                    tokeniser.pending = null;
                    token = character;
                }else {
                    // Within this loop only this branch clears the flag, so reading resumes on the
                    // next pass.
                    tokeniser.emitPending = false;
                    token = tokeniser.currentToken;
                }
            }

            process(token);
            token.reset();

        } while (token.type != Token.TokenType.EOF);

        return doc;
    }

    /**
     * Subclasses apply one token here; processStartTag and processEndTag return its result.
     */
    public abstract boolean process(Token token);

    /**
     * Processes a synthetic start tag called name, with normalName from Normalizer.lowerCase.
     */
    public boolean processStartTag(String name) {
        Token currentToken = this.currentToken;
        Token.StartTag start = this.startTagPending;
        // the pending tag is not reused while it is still the current token
        if (currentToken == start) {
            Token.Tag token = new Token.StartTag();
            token.tagName = name;
            token.normalName = Normalizer.lowerCase(name);
            return this.process(token);
        }
        start.resetTag();
        start.tagName = name;
        start.normalName = Normalizer.lowerCase(name);
        return this.process(start);
    }

    /**
     * Same as processStartTag, for end tags via endTagPending.
     */
    public boolean processEndTag(String name) {
        Token currentToken = this.currentToken;
        Token.Tag end = this.endTagPending;
        // the pending tag is not reused while it is still the current token
        if (currentToken == end) {
            Token.Tag token = new Token.EndTag();
            token.tagName = name;
            token.normalName = Normalizer.lowerCase(name);
            return this.process(token);
        }
        end.resetTag();
        end.tagName = name;
        end.normalName = Normalizer.lowerCase(name);
        return this.process(end);
    }
}
