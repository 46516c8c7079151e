/*
 * Handles AdMob rewarded-video events for one AdManager and turns a granted reward into coins.
 * When the video loads it is shown at once unless GCMIntentService.tablero_activity is set.
 * onRewarded sends a request with action code 37 and the reward amount to the game servlet.
 * notifyAsyncTaskMessage then receives the server's answer, adds the confirmed amount to the
 * user's coins and refreshes the coin label, while the other callbacks only log.
 */
package org.drademex.mentiroso.util.manager;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.LinkedList;
import java.util.List;

import org.drademex.mentiroso.GCMIntentService;
import org.drademex.mentiroso.R;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.JSONAsyncTask;
import org.drademex.mentiroso.util.JSONAsyncTaskMessage;
import org.drademex.mentiroso.util.OnAsyncTaskMessage;
import org.drademex.mentiroso.util.StringUtil;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AndrositoRewardedListener implements RewardedVideoAdListener, OnAsyncTaskMessage {

    String TAG = "Admob video";
    AdManager ad;

    public AndrositoRewardedListener(AdManager ad) {
        this.ad = ad;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i(TAG, "Rewarded: onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i(TAG, "Rewarded:  onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
        // The amount comes from the ad network's reward item and is passed on unchanged as the
        // requested top-up.
        lanzaRecarga(rewardItem.getAmount());
    }

    public void lanzaRecarga(int cantidad) {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // Añadimos los parámetros de la recarga
        params.add(new BasicNameValuePair("ACTION", "37"));
        params.add(new BasicNameValuePair("CANTIDAD", ""+cantidad));

        // Task code 37 matches the ACTION parameter and is what notifyAsyncTaskMessage checks to
        // recognise this reply; for a reward of 10 the request carries ACTION=37 and CANTIDAD=10.
        JSONAsyncTask jsonTask = new JSONAsyncTask(this.ad.getActivity(), GlobalBean.getUriGameServlet(), 37, params);
        jsonTask.setOnMessageListener(this);
        // llamamos al método execute que termina invocando al doInBackground
        jsonTask.execute("");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdLoaded");
        try {
            if(this.ad.isVideoLoaded()) {
                // A non-null tablero_activity holds the video back, so it stays loaded until
                // showVideo is called from elsewhere.
                if(GCMIntentService.tablero_activity == null) {
                    this.ad.showVideo();
                }
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdLeftApplication ");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i(TAG, "Rewarded: onRewardedVideoAdFailedToLoad: "+i);
    }

    @Override
    public void notifyAsyncTaskMessage(JSONAsyncTaskMessage msg) {
        // A null message, or one without JSON, is ignored with no toast.
        if(msg != null && msg.getJson() != null) {
            JSONObject jsonPpal = msg.getJson();
            try {
                if(msg.getCodigo() == 37) {
                    String estado = jsonPpal.getString("ESTADO");
                    String cantidad = jsonPpal.getString("CANTIDAD");
                    // The coins added are the CANTIDAD returned by the server, not the amount
                    // requested locally; for example ESTADO "OK" with CANTIDAD "10" shows the
                    // toast "OK 10", adds 10 coins and rewrites coinusuario as the coins text
                    // followed by the new total.
                    if("OK".equals(estado)) {
                        android.widget.Toast.makeText(ad.getActivity(), "OK "+cantidad, android.widget.Toast.LENGTH_LONG).show();
                        GlobalBean.getUsuario().getBilling().incrementaCoins(StringUtil.parseInt(cantidad));
                        TextView txtCoinsUsu = (TextView)ad.getActivity().findViewById(R.id.coinusuario);
                        txtCoinsUsu.setText(ad.getActivity().getString(R.string.text_coins)+" "+GlobalBean.getUsuario().getBilling().getCoins());
                    }
                    else {
                        android.widget.Toast.makeText(ad.getActivity(), "KO", android.widget.Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(ad.getActivity(), "Wrong Code", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A missing ESTADO or CANTIDAD key makes getString throw JSONException, which is
                // caught and printed here, so no coins are added.
                e.printStackTrace();
            }
        }
    }
}
