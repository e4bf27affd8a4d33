package lib.shared.ui.util;

import android.view.View;

public class ViewFinder {
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    public View find(int id) {
        return root.findViewById(id);
    }
}
