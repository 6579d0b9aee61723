/*
 * A dialog that shows a permission title and detail text in the dialog_permission layout; both
 * texts are set once, when it is built.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.kspfbq.kzfghye.R;

/**
 * Class: 权限说明弹窗，在系统申请权限时显示
 */
public class PermissionDialog extends Dialog {

    public PermissionDialog(Context context, String title, String detail) {
        super(context);
        setContentView(R.layout.dialog_permission);
        ((TextView) findViewById(R.id.permission_title)).setText(title);
        ((TextView) findViewById(R.id.permission_detail)).setText(detail);
    }
}
