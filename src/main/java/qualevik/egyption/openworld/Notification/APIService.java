package qualevik.egyption.openworld.Notification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The push server's legacy send call. The key below is a placeholder, not a real server key.
 */
public interface APIService {
    @Headers({
            "Content-Type:application/json",
            "Authorization:key=SERVER_KEY_PLACEHOLDER"
    })
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body Sender body);
}
