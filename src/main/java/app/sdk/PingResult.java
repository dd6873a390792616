/*
 * Holds the summary of one ping measurement: TTL, average delay and loss rate, plus the targetIp
 * and timestamp inherited from AbstractNetworkMeasure. The setters fill the summary, and toJson
 * combines it with the caller's network state and per-packet list into one JSON string for
 * reporting.
 */
package app.sdk;

import com.quatetia.netanalysis.UCNetAnalysisManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingResult extends AbstractNetworkMeasure {
    private int ttl;
    private int averageDelay;
    private int packetLossRate;

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setAverageDelay(int averageDelay) {
        this.averageDelay = averageDelay;
    }

    public void setPacketLossRate(int packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    /**
     * Reads the current field values, so the setters must run first; unset ints come out as 0.
     */
    public String toJson(NetworkState networkInfo, String domain, List<PingPacket> packets) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The source address is always sent as an empty string.
            jsonObject.put("sourceIp", "");
            jsonObject.put("targetIp", targetIp);
            jsonObject.put("target", domain); //检测对象
            jsonObject.put("averageDelay", averageDelay); //最终结果包延迟
            jsonObject.put("packageLossRate", packetLossRate); //最终结果丢包率
            // netStatus is written as the status's code, not its name.
            jsonObject.put("netStatus", networkInfo.getNetStatus().getCode());
            jsonObject.put("signalStrength", networkInfo.getSignalStrength());
            jsonObject.put("ttl", ttl);
            // 是否为漫游：1-是漫游；0-非漫游；
            jsonObject.put("roaming", networkInfo.getSysNetInfo().isRoaming() ? 1 : 0); //是否是漫游网络
            // Unlike roaming, metered is written as a JSON boolean, not 1/0.
            jsonObject.put("metered", networkInfo.isMetered()); // 是否为计费网络
            // index is read from a static field of UCNetAnalysisManager at call time.
            jsonObject.put("index", UCNetAnalysisManager.index);

            JSONArray jsonArray = new JSONArray();
            // One record per packet, in list order; an empty list gives an empty records array.
            for (PingPacket item : packets) {
                JSONObject itemJSON = new JSONObject();
                itemJSON.put("delay", item.getDelay());
                itemJSON.put("ttl", item.getTtl());
                itemJSON.put("status", item.getStatus());
                jsonArray.put(itemJSON);
            }
            jsonObject.put("records", jsonArray);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "PingDataBean{" +
                "TTL=" + ttl +
                ", delay=" + averageDelay +
                ", loss=" + packetLossRate +
                ", dst_ip='" + targetIp + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
