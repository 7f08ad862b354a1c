package callara.client.android.library.socket.bean;

/**
 * Body of the unread party push (81019), kept as it came by PartyPreferencesStore.
 */
public class ReceiveUnReadPartyMessageRequestBody extends SocketMessageBody {
}
