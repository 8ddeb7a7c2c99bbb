/*
 * Shows and sends the messages of one listing's chat room. startChatRoom passes the type, case
 * number and owner uid as extras. onCreate checks sign-in and those extras, stopping with a dialog
 * if one fails; it then builds the list, wires the send button and attaches a listener to the
 * room's database node. Each change reloads the whole message list from the snapshot, and
 * onDestroy detaches the listener.
 */
package xyz.obviren.renthouse.chatroom;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.AppUtils;
import app.resources.AuthSession;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat room of one listing ("rent", "salehouse" or "rent_userrequest" with its case number),
 * shared by everyone who opens that listing's chat, the owner included. Messages live in the
 * Realtime Database's chat tree under chat/type/caseNo.
 */
public class ChatRomMainActivity extends AppCompatActivity {

    private String type;
    private int caseNo;
    private int ownerUid;
    /**
     * The signed-in user's number, compared as a string with each message's uid to decide which
     * side a row goes on.
     */
    private int myUid;

    private DatabaseReference roomRef;
    /**
     * Raw maps from the snapshot in the database's key order; push keys sort by creation time, so
     * the list runs oldest first.
     */
    private final ArrayList<Map> messages = new ArrayList<>();
    /**
     * Uses the device's default locale and time zone.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private RecyclerView recyclerView;
    private View progressBar;

    private final ValueEventListener roomListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // The listener receives the whole room on each change, so the list is rebuilt rather
            // than appended to.
            messages.clear();
            for (DataSnapshot child : snapshot.getChildren()) {
                messages.add((Map) child.getValue());
            }
            // Hidden after the first snapshot, even an empty one.
            progressBar.setVisibility(View.GONE);
            recyclerView.getAdapter().notifyDataSetChanged();
            // Keeps the newest message in view after each update.
            if (!messages.isEmpty()) recyclerView.scrollToPosition(messages.size() - 1);
        }
    };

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
        // An absent extra gives -1, which the checks below reject.
        caseNo = getIntent().getIntExtra("no", -1);
        ownerUid = getIntent().getIntExtra("owner_uid", -1);
        myUid = AuthSession.getUserNo();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(StringResources.str_goto_chatroom) + "(" + caseNo + ")");
        }

        // Both checks return before roomRef is set, so onDestroy then has no listener to remove.
        if (!AuthSession.signedIn || myUid <= 0) {
            AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_no_login));
            return;
        }
        if (type == null || caseNo <= 0 || ownerUid <= 0) {
            AppUtils.showOptionsDialog(this, false, true, getString(StringResources.str_error));
            return;
        }

        progressBar = findViewById(IdRes.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = findViewById(IdRes.messageRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MessageAdapter());

        final EditText messageEditText = findViewById(IdRes.messageEditText);
        findViewById(IdRes.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageEditText.getText().toString().trim();
                // Blank or whitespace-only input sends nothing and leaves the field as it is.
                if (text.isEmpty()) return;
                HashMap<String, Object> message = new HashMap<>();
                // Stored as a string so that it matches the string comparison in onBindViewHolder.
                message.put("uid", "" + myUid);
                message.put("name", AuthSession.getUserInfo().get("nickname"));
                message.put("text", text);
                // Time from the sender's clock in milliseconds; rows format it with timeFormat.
                message.put("time", System.currentTimeMillis());
                // push adds a child with a new unique key; the room listener then shows the
                // message, so nothing is added to messages here.
                roomRef.push().setValue(message);
                messageEditText.setText("");
            }
        });

        // Set after the click listener is created, but clicks can only run after onCreate returns,
        // so roomRef is set by then.
        roomRef = FirebaseDatabase.getInstance(getString(StringResources.firebase_database_url))
                .getReference("chat").child(type).child("" + caseNo);
        // Attached here and removed in onDestroy, so updates arrive only while the activity
        // exists.
        roomRef.addValueEventListener(roomListener);
    }

    @Override
    protected void onDestroy() {
        if (roomRef != null) roomRef.removeEventListener(roomListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private static class MessageHolder extends RecyclerView.ViewHolder {
        MessageHolder(View itemView) {
            super(itemView);
        }
    }

    /** One row per message: the own on the right, the others' on the left, with sender and time. */
    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            Map message = messages.get(position);
            // Any message whose uid is missing or differs from this user's number shows on the
            // left.
            boolean own = ("" + myUid).equals(message.get("uid"));
            View row = holder.itemView;
            row.findViewById(IdRes.ll_left).setVisibility(own ? View.GONE : View.VISIBLE);
            row.findViewById(IdRes.ll_right).setVisibility(own ? View.VISIBLE : View.GONE);
            ((TextView) row.findViewById(own ? IdRes.messengerTextView_right : IdRes.messengerTextView_left)).setText("" + message.get("name"));
            ((TextView) row.findViewById(own ? IdRes.messageTextView_right : IdRes.messageTextView_left)).setText("" + message.get("text"));
            ((TextView) row.findViewById(own ? IdRes.tv_time_right : IdRes.tv_time_left)).setText(timeFormat.format(new Date((Long) message.get("time"))));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
