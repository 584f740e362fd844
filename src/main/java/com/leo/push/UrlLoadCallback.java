package com.leo.push;

import com.leo.push.data.PushTimeFilter;
import com.leo.push.util.UrlCheckCallback;

final class UrlLoadCallback implements UrlCheckCallback {
    final PushHandler owner;
    final PushTimeFilter pushData;
    final String subject;

    UrlLoadCallback(PushHandler owner, PushTimeFilter pushData, String subject) {
        this.owner = owner;
        this.pushData = pushData;
        this.subject = subject;
    }

    @Override
    public final void onUrlAvailable() {
        owner.uiHandler.post(new ShowViewTask(this));
    }

    @Override
    public final void onUrlUnavailable() {
        owner.uiHandler.post(new BadUrlTask(this));
    }

}
