/*
 * Stand-in for the OPPO push SDK's message: d() its id, c() its content, f() its title.
 */
package e.g.b.a.c;

public class b {
    private final String messageId;
    private final String title;
    private final String content;

    public b(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String d() { return messageId; }
    public String c() { return content; }
    public String f() { return title; }
}
