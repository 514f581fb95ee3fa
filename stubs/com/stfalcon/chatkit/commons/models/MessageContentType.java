// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: a message that carries an
// image is shown with the image holders while getImageUrl() is not null.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        String getImageUrl();
    }
}
