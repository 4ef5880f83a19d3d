// Stand-in for the Hyphenate chat SDK's EMImageMessageBody: an image message's file.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }
}
