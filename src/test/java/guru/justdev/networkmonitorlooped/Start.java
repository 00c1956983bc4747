/*
 * Launches MainActivity under Robolectric and prints the toolbar title and the main options as
 * text: checkboxes with their state, other text views in parentheses, the spinner as the update
 * interval.
 */
package guru.justdev.networkmonitorlooped;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for Android and launches MainActivity as the launcher does,
 * then this prints what the main screen shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        System.out.println("[" + toolbar.getTitle() + "]");
        // The options container is found as the parent of the Show status view, so only that view
        // and its direct siblings are printed.
        print((ViewGroup) activity.findViewById(R.id.showStatus).getParent());
    }

    private void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // CheckBox is tested before TextView because a CheckBox is also a TextView; in the
            // other order every checkbox would print as plain text. Views of other kinds are
            // skipped.
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                System.out.println((checkBox.isChecked() ? "[x] " : "[ ] ") + checkBox.getText());
            } else if (view instanceof TextView) {
                System.out.println("( " + ((TextView) view).getText() + " )");
            } else if (view instanceof Spinner) {
                System.out.println("Update interval: " + ((Spinner) view).getSelectedItem() + " s");
            }
        }
    }
}
