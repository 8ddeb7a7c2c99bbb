package xyz.obviren.renthouse.chatroom;

import app.resources.LayoutRes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The chat room of one listing ("rent", "salehouse" or "rent_userrequest" with its case number)
 * between the signed-in user and the listing's owner.
 */
public class ChatRomMainActivity extends AppCompatActivity {

    private String type;
    private int caseNo;
    private int ownerUid;

    public static void startChatRoom(Activity from, String type, int caseNo, int ownerUid) {
        Intent intent = new Intent(from, ChatRomMainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("no", caseNo);
        intent.putExtra("owner_uid", ownerUid);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main_chatroom);
        type = getIntent().getStringExtra("type");
        caseNo = getIntent().getIntExtra("no", -1);
        ownerUid = getIntent().getIntExtra("owner_uid", -1);
    }
}
