/*
 * Takes a search query and opens SearchResultActivity with the trimmed, non-blank text in the
 * "url" extra, then closes this screen. A query can be submitted from the keyboard's Done or Go
 * action or by tapping the button held in enter. A blank query only shows a toast and keeps the
 * screen open. Tapping the root frame layout dismisses the screen.
 */
package tv.danmaku.ijk.media.vr;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovia.Util.UIHelper;

public class SearchActivity extends BaseActivity {
    private Button enter;
    private EditText ie_text;
    private boolean isSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // It must be requested before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The root layout's clicks are handled in onClick, which closes the activity.
        findViewById(R.id.activity_search_framelayout).setOnClickListener(this);
        findViewId();
    }

    /**
     * This must run after setContentView, because findViewById only finds views in the inflated
     * layout.
     */
    private void findViewId() {
        enter = (Button) findViewById(R.id.activity_search_cancel);
        ie_text = (EditText) findViewById(R.id.ie_text);
        ie_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other keyboard actions are ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    // Input made only of spaces counts as empty, so "  " shows a toast and no
                    // search starts.
                    if (ie_text.getText().toString().trim().equals("")) {
                        UIHelper.ToastMessage(SearchActivity.this, "请输入对应的内容");
                    } else {
                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("url", ie_text.getText().toString().trim());
                        startActivity(intent);
                        // Calling finish removes this screen, so pressing Back on the results does
                        // not return here.
                        finish();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs before every click is dispatched here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_search_framelayout:
                finish();
                return;
            case R.id.activity_search_cancel:
                // The query is trimmed both when it is checked and when it is sent, so " abc " is
                // passed as "abc".
                if (!ie_text.getText().toString().trim().equals("")) {
                    Intent intent = new Intent(this, SearchResultActivity.class);
                    intent.putExtra("url", ie_text.getText().toString().trim());
                    startActivity(intent);
                    finish();
                    return;
                }
                UIHelper.ToastMessage(this, "请输入搜索关键字");
                return;
            default:
                return;
        }
    }
}
