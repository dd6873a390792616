package app.sdk;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson();
}
