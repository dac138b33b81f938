/*
 * Builds a single-choice list of test actions and runs the chosen one when a row is tapped, then
 * dismisses. The row index passed to onClick selects the switch case, so the order of the actions
 * array must match the case numbers. Rows 0 to 3 unlock the first to fourth level packs, row 4
 * enables the bonus pack, row 5 opens the Heyzap test activity, and row 6 requests an after-level
 * interstitial. The fragment is its own click listener and gets window sounds from
 * SoundedDialogFragment.
 */
package by.briretor.paperama.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import by.briretor.paperama.PaperamaActivity;
import by.briretor.paperama.ad.AdManager;
import by.briretor.paperama.levels.LevelManager;
import by.briretor.paperama.levels.LevelPackInfo;

import com.fdgentertainment.paperama.R;
import com.heyzap.sdk.ads.HeyzapAds;

public class DialogUnlockLevels extends SoundedDialogFragment implements  DialogInterface.OnClickListener{

    public static DialogUnlockLevels newInstance() {
        return new DialogUnlockLevels();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] actions = new String[] {"Unlock first pack level",
                "Unlock second pack level",
                "Unlock third pack level",
                "Unlock fourth pack level",
                "Unlock bonus pack",
                "Show HeyZap test activity",
                "Show after level ad"};
        // Passing -1 as the checked item leaves no row preselected, so onClick runs only after a
        // real tap.
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(actions, -1, this)
                .create();

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Context ctx = getActivity().getApplicationContext();
        LevelManager lvlManager = LevelManager.getInstance(ctx);
        switch (id) {
            // Unlike the other three packs, the first pack is not passed to setPackEnabled; only
            // its levels are enabled.
            case 0: {
                String firstTag = getString(R.string.packs_box_levels_tag_first);
                LevelPackInfo firstPack = lvlManager.getLevelPackInfo(firstTag);
                int count = firstPack.getLevels().size();
                // Level numbers run from 1 up to the pack size inclusive, so a pack of 12 levels
                // enables levels 1 through 12.
                for (int i = 1; i <= count; i++) {
                    lvlManager.setLevelEnabled(firstTag, i, true);
                }
                break;
            }
            case 1: {
                String secondTag = getString(R.string.packs_box_levels_tag_second);
                LevelPackInfo secondPack = lvlManager.getLevelPackInfo(secondTag);
                // The pack itself is enabled before its levels, and the level count comes from the
                // pack info fetched by the same tag.
                lvlManager.setPackEnabled(secondTag, true);
                int count = secondPack.getLevels().size();
                for (int i = 1; i <= count; i++) {
                    lvlManager.setLevelEnabled(secondTag, i, true);
                }
                break;
            }
            case 2: {
                String thirdTag = getString(R.string.packs_box_levels_tag_third);
                LevelPackInfo thirdPack = lvlManager.getLevelPackInfo(thirdTag);
                lvlManager.setPackEnabled(thirdTag, true);
                int count = thirdPack.getLevels().size();
                for (int i = 1; i <= count; i++) {
                    lvlManager.setLevelEnabled(thirdTag, i, true);
                }
                break;
            }
            case 3: {
                String fourthTag = getString(R.string.packs_box_levels_tag_fourth);
                LevelPackInfo fourthPack = lvlManager.getLevelPackInfo(fourthTag);
                lvlManager.setPackEnabled(fourthTag, true);
                int count = fourthPack.getLevels().size();
                for (int i = 1; i <= count; i++) {
                    lvlManager.setLevelEnabled(fourthTag, i, true);
                }
                break;
            }
            case 4: {
                ctx.getString(R.string.packs_box_levels_tag_bonus_1);
                // The bonus pack is enabled with a single call that takes no tag and has no
                // per-level loop.
                lvlManager.setBonusPackEnabled();
                break;
            }
            case 5: {
                HeyzapAds.startTestActivity(getActivity());
                break;
            }
            case 6: {
                String firstTag = getString(R.string.packs_box_levels_tag_first);
                // This cast requires the host to be a PaperamaActivity, as the ad manager is
                // reached through it.
                PaperamaActivity activity = (PaperamaActivity) getActivity();
                AdManager adManager = activity.getAdManager();
                // Two increments raise the ad level counter by two before the interstitial is
                // requested for the first pack tag with the value 10.
                adManager.increaseAdLevelCounter();
                adManager.increaseAdLevelCounter();
                adManager.showInterstitialAd(activity, firstTag, 10);
                break;
            }
            default: {
                break;
            }
        }
        // Every choice, including an unmatched index, ends by dismissing, so one tap performs at
        // most one action.
        dismiss();
    }
}
