/*
 * Treats several buttons as a single-choice group using each button's own selected state: select
 * marks one button and clears the rest, and the getters report the first selected button.
 */
package com.syvito.ui;

import android.widget.Button;

import com.syvito.helper.LogHelper;

public class UIButtonGroup {
    Button[] buttons;

    public UIButtonGroup(Button... _buttons){
        buttons = _buttons;
    }

    public int getSelectedIndex() {
        int i = 0;
        for (Button button : buttons) {
            if (button.isSelected()) return i;
            i++;
        }
        // -1 when no button is selected, including an empty group.
        return -1;
    }

    public Button getSelectedButton() {
        for (Button button : buttons) {
            if (button.isSelected()) return button;
        }
        return null;
    }

    public boolean select(Button _button) {
        boolean changed = false;
        for (Button button : buttons) {
            // Compared by identity, so passing a button outside the group deselects every button;
            // the result is true only if some button's state actually changed.
            final boolean new_selected = (button == _button);
            if (button.isSelected() != new_selected) {
                button.setSelected(new_selected);
                changed = true;
            }
            LogHelper.debug(false, this, "_button=", _button, "button=", button, "new_selected=", new_selected);
        }
        return changed;
    }

    public boolean select(int _index) {
        // An out-of-range index changes nothing and returns false.
        if ((_index >= 0) && (_index < buttons.length)) return select(buttons[_index]);
        return false;
    }
}
