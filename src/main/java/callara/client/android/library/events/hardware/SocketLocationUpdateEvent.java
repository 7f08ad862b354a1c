/*
 * Wraps the PetLocationBean read from the socket, passed on by reference without copying.
 */
package callara.client.android.library.events.hardware;

import callara.client.android.library.http.bean.PetLocationBean;

/**
 * A new pet location came through the socket.
 */
public class SocketLocationUpdateEvent {
    public final PetLocationBean petLocationBean;

    public SocketLocationUpdateEvent(PetLocationBean petLocationBean) {
        this.petLocationBean = petLocationBean;
    }
}
