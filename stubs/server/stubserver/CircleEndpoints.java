// Stand-in endpoints for the circles' main list (MomentsHttpProtocol /circle/recommendPosts): the posts users
// made in the circles, the most reviewed first, paged by pageNum/pageSize. The circles, posts and reviews
// themselves are kept by SocialEndpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class CircleEndpoints implements StubServer.Part {

    @Override
    public void start(StubServer s) {
        s.on("/circle/recommendPosts", c -> {
            List<JsonObject> all = SocialEndpoints.get().hotPosts();
            JsonArray out = new JsonArray();
            for (JsonObject post : SocialEndpoints.page(all, c.num("pageNum"), c.num("pageSize"))) {
                out.add(post);
            }
            return SocialEndpoints.o("posts", out, "count", all.size());
        });
    }

    @Override
    public void stop() {
    }
}
