// Stand-in for io.rong.imlib.model.Conversation of the RongCloud IM SDK (chat service not available here):
// only the conversation type the app uses, PRIVATE (one-to-one chat), named "private".
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
