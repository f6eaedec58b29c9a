// Stand-in for SuperNova-Emoji EmojIconActions: the emoji button switches between the keyboard and an emoji panel.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {
    private final Context context;
    private final View root;
    private final EmojiconEditText edit;
    private final ImageView button;
    private final int pressedColor, backgroundColor;
    private PopupWindow popup;

    // Colours are "#rrggbb" (possibly unpadded); tabsColor has no use in a one-page panel.
    public EmojIconActions(Context ctx, View rootView, EmojiconEditText emojiconEditText, ImageView emojiButton,
                           String iconPressedColor, String tabsColor, String backgroundColor) {
        context = ctx;
        root = rootView;
        edit = emojiconEditText;
        button = emojiButton;
        pressedColor = 0xFF000000 | Integer.parseInt(iconPressedColor.substring(1), 16);
        this.backgroundColor = 0xFF000000 | Integer.parseInt(backgroundColor.substring(1), 16);
    }

    public void ShowEmojIcon() {
        button.setOnClickListener(v -> {
            if (popup != null && popup.isShowing()) close();
            else open();
        });
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void open() {
        keyboard().hideSoftInputFromWindow(edit.getWindowToken(), 0);
        if (popup == null) {
            final String[] emoji = new String[40];
            for (int i = 0; i < emoji.length; i++) emoji[i] = new String(Character.toChars(0x1F600 + i));
            GridView grid = new GridView(context);
            grid.setNumColumns(8);
            grid.setBackgroundColor(backgroundColor);
            grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
            grid.setOnItemClickListener((parent, view, position, id) -> {
                Editable text = edit.getText();
                int a = Math.max(edit.getSelectionStart(), 0), b = Math.max(edit.getSelectionEnd(), 0);
                text.replace(Math.min(a, b), Math.max(a, b), emoji[position]);
            });
            popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (250 * context.getResources().getDisplayMetrics().density));
            popup.setOnDismissListener(button::clearColorFilter);
        }
        int[] at = new int[2];
        root.getLocationInWindow(at);
        popup.showAtLocation(root, Gravity.BOTTOM, 0, root.getRootView().getHeight() - at[1]);
        button.setColorFilter(pressedColor);
    }

    private void close() {
        popup.dismiss();
        edit.requestFocus();
        keyboard().showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }
}
