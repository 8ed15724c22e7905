package platform;

import app.core.BaseAction;
import app.core.Scene;

/**
 * Desktop stand-in for the platform services: games sign-in, ads and offers, in-app billing and
 * cloud save. Sign-in is a plain flag. Billing (purchase) and the ad hooks (render, onShow, onHide,
 * update, pause) keep Scene's no-ops: a purchase answers unpaid and no ad is shown. The offers
 * grant nothing when run.
 */
public class PlatformStandIn extends Scene
{
    private boolean signedIn;

    public PlatformStandIn() {
        actions.add(new Offer("Watch a video", "video", true));
        actions.add(new Offer("Answer a survey", "survey", false));
        actions.add(new Offer("Try an app", "app", false));
    }

    @Override
    public void onBack() {
        signedIn = true;
    }

    @Override
    public void onDispose() {
        signedIn = false;
    }

    @Override
    public boolean isBusy() {
        return signedIn;
    }

    // An offer with no ad or offer service behind it: running it shows nothing and grants nothing.
    private static final class Offer extends BaseAction
    {
        Offer(String title, String label, boolean loop) {
            super(title, label, loop);
        }

        @Override
        public void run() {
        }
    }
}
