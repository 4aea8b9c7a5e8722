/*
 * Runs one chat screen with a contact whose name and phone number come from the launching intent's
 * extras. Typed text and emoji are mirrored into lastMessage, where each emoji appears as a
 * "##hex##" marker. Pressing send queues that string in messagesVector and starts a SendMessage
 * task; a one-permit semaphore handed to InternetManager.sendMessage keeps the tasks in step.
 * Photos, video, audio, gallery images, contacts and location are sent through
 * InternetManager.uploadFile and shown as rows in the static messages list. setPushMessage adds
 * incoming rows to that same list. Leaving the chat through the dialog or onDestroy asks the
 * server to close the conversation.
 */
package com.zalrobex.verif;

import adapters.ChatListViewAdapter;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ipaulpro.afilechooser.utils.FileUtils;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import helpers.FileManager;
import helpers.GcmClass;
import helpers.InternetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import objects.MessageObject;

import org.json.JSONObject;

import utilities.Consts;

public class Chat extends FragmentActivity {
	
	/**
	 * Assigned later in onCreate, after the popup listeners that use it are registered; those
	 * listeners only read it when clicked, by which time it is set.
	 */
	private EditText content;
	private ImageButton sendMessage;
	private ImageView emoticonsButton;
	/**
	 * Hex code of the emoji clicked most recently; the TextWatcher reads it to build the marker it
	 * appends to lastMessage.
	 */
	private String unicode;
	/**
	 * Set just before an emoji is appended, so the TextWatcher adds a marker instead of copying
	 * the field; cleared after every non-empty change.
	 */
	private boolean isIcon = false;

	/**
	 * Kept up to date by the popup's keyboard listener; the emoji button uses it to choose between
	 * showing the popup and opening the keyboard.
	 */
	private boolean isKeyBoardVisible;
	/**
	 * Set when backspace has already cut an emoji marker, so the DEL edit that follows leaves
	 * lastMessage alone; cleared after every text change.
	 */
	private boolean isDeleting = false;
	private String lastMessage = "";

	public static EmojiconsPopup popup;
	private LinearLayout attachLayout;
	private boolean isAttachGridVisible = false;
	/**
	 * Makes the close call in closeEverything happen at most once.
	 */
	private boolean isConversationClosed = false;

	/**
	 * The media file of the latest attachment, set by cameraIntentCall or by onActivityResult
	 * before an upload.
	 */
	private File file ;
	private String contactPhoneNumber;

	public static boolean isInternetConnected ;

	/**
	 * Static and filled in by initializeGcm; it is passed to every send and upload as the sender's
	 * id.
	 */
	public static String regid;

	/**
	 * Static so that setPushMessage can add rows without an activity reference; each onCreate
	 * replaces both the list and the adapter.
	 */
	public static ChatListViewAdapter adapter;
	public static ArrayList<MessageObject> messages ;
	private ListView chatListView;

	private GcmClass gcmClass;

	/**
	 * A stack of emoji hex codes with the newest at index 0. Backspace compares its top against
	 * the end of lastMessage.
	 */
	private ArrayList<String> emoticons ;
	
	/**
	 * Has one permit, so only one SendMessage task at a time gets past acquire.
	 */
	private Semaphore semaphore;
	/**
	 * Texts waiting to be sent, oldest at index 0. A Vector is used because the UI thread adds to
	 * it while background tasks read and remove.
	 */
	private Vector<String> messagesVector;
	private FileManager fileManager;
	private InternetManager internetManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		setActionBar();

		// These must exist before the send button can be used, since each send relies on both.
		this.messagesVector = new Vector<String>();
		this.semaphore = new Semaphore(1);
		
		this.internetManager = InternetManager.getInstance();
		
		this.fileManager = FileManager.getInstance(this);

		Intent intent = getIntent();
		// Expects the intent to carry extras; getExtras() returning null would throw here.
		String contactName = intent.getExtras().getString(Consts.CHAT_CONTACT_NAME);
		this.contactPhoneNumber = intent.getExtras().getString(Consts.CONTACT_PHONE_NUMBER);

		// Can finish the activity when Play Services is missing; the rest of onCreate still runs.
		initializeGcm();

		this.internetManager.connectToLocationService();

		this.emoticons = new ArrayList<String>();

		Chat.messages = new ArrayList<MessageObject>();

		this.chatListView = (ListView) findViewById(R.id.chatListView);
		Chat.adapter = new ChatListViewAdapter(this, R.layout.chat_row, messages);
		this.chatListView.setAdapter(adapter);
		this.chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping any chat row hides the attachment panel and resets its toggle state.
				attachLayout.setVisibility(View.INVISIBLE);
				isAttachGridVisible = false;
			}
		});

		TextView chatContact = (TextView) findViewById(R.id.chatContactName);
		chatContact.setText(contactName);

		LinearLayout linear = (LinearLayout) findViewById(R.id.list_parent);

		// The popup is anchored to list_parent and sized to match the soft keyboard.
		popup = new EmojiconsPopup(linear, this);
		popup.setSizeForSoftKeyboard();

		//On emoji clicked Listener
		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				isIcon = true;
				// A code point of 0 means the emoji has none of its own, so getMyCh is used
				// instead; for example, code point 0x1F600 gives unicode "1f600".
				if(emojicon.getCodePoint() == 0){
					unicode = Integer.toHexString(emojicon.getMyCh());
				}else{
					unicode = Integer.toHexString(emojicon.getCodePoint());
				}

				// Appending fires the TextWatcher while isIcon is true, which adds
				// "##"+unicode+"##" to lastMessage; the stack push after it keeps backspace
				// aligned with that marker.
				content.append(emojicon.getEmoji());
				emoticons.add(0, unicode);
			}

		});

		//On backspace click Listener
		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

			@Override
			public void onEmojiconBackspaceClicked(View v) {
				if(!lastMessage.isEmpty()){
					// Only a trailing marker of the newest emoji is cut; plain text has none, so
					// its DEL edit below reaches the TextWatcher.
					if(!emoticons.isEmpty() && lastMessage.endsWith("##" + emoticons.get(0) + "##")){
						isDeleting = true;
						// drop the trailing "##<unicode>##" marker of the last emoji
						lastMessage = lastMessage.substring(0, lastMessage.length() - 4 - emoticons.get(0).length());
						emoticons.remove(0);
					}
					// The synthetic DEL deletes the last character of the field, so the emoji
					// glyph disappears as well; because isDeleting is set, the watcher keeps the
					// already trimmed lastMessage.
					KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, KeyEvent.KEYCODE_UNKNOWN, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
					content.dispatchKeyEvent(event);
				}else{
					// With nothing encoded, any stacked codes are stale, so they are dropped and
					// no key is dispatched.
					emoticons.clear();
					return;
				}
			}

		});

		//On keyboard open Listener
		popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

			@Override
			public void onKeyboardOpen(int keyBoardHeight) {
				isKeyBoardVisible = true;
			}

			@Override
			public void onKeyboardClose() {
				emoticonsButton.setImageResource(R.drawable.smileywhatsapp);
				isKeyBoardVisible = false;
			}

		});


		this.emoticonsButton = (ImageView) findViewById(R.id.emoticons_button);
		this.emoticonsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap hides a visible popup. Otherwise the popup opens only if the keyboard is
				// already up; if not, this tap just forces the keyboard open and a later tap shows
				// the popup.
				if(popup.isShowing()){
					popup.dismiss();
					emoticonsButton.setImageResource(R.drawable.smileywhatsapp);

				}else{
					if(isKeyBoardVisible){
						popup.showAtBottom();
						emoticonsButton.setImageResource(R.drawable.whatsapp_keyboard);

					}else{
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				}

			}
		});
		content = (EditText) findViewById(R.id.editEmojicon);

		content.addTextChangedListener(new TextWatcher() {  

			public void onTextChanged(CharSequence s, int start, int before,int count) {  
				// lastMessage is the text that gets sent. Typed text replaces it with the whole
				// field. An emoji instead appends "##<hex>##", so "hi" plus U+1F600 becomes
				// "hi##1f600##". Empty text empties lastMessage, so cleared text is not sent.
				if(!s.toString().isEmpty()){
					if(!isDeleting){
						if(!isIcon){
							lastMessage = s.toString();
						}else{
							if(unicode != null){
								lastMessage= lastMessage + "##" + unicode + "##";
							}
						} 
					}
					isIcon = false;
				}else{
					lastMessage = "";
				}

				isDeleting = false;
			}  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
			}  
			public void afterTextChanged(Editable s) {  

			}  
		});  


		this.sendMessage = (ImageButton) findViewById(R.id.arrowSendMessage);
		this.sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(internetManager.isInternetConnection()){
					if(!content.getText().toString().isEmpty()){
						// The row is built from the field's text, while the string queued for
						// sending is lastMessage, which carries the emoji markers.
						messages.add(new MessageObject(false, content.getText(), Consts.REQUEST_TEXT));
						adapter.notifyDataSetChanged();
						// Posting defers the scroll until the list has processed the new row. With
						// more than 6 messages it jumps to the last one, otherwise it selects
						// position 1.
						chatListView.post(new Runnable() {
							@Override
							public void run() {
								if(messages.size() > 6){
									chatListView.setSelection(adapter.getCount() - 1);
								}else{
									chatListView.setSelection(1);
								}

							}
						});
						// The text must be queued before the task starts, because each SendMessage
						// reads index 0 of messagesVector, and before setText("") empties
						// lastMessage.
						messagesVector.add(lastMessage);
						content.setText("");
						lastMessage = "";
						// On HONEYCOMB and later the task runs on the thread pool, so several
						// sends can wait on the semaphore at the same time.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							new SendMessage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
							new SendMessage().execute();
						}

					}else{
						internetManager.dialogAlert(getString(R.string.message_not_empty), Chat.this);
					}
				}else{
					internetManager.dialogAlert(getString(R.string.no_internet_connection), Chat.this);
				}

			}
		});

		this.attachLayout = (LinearLayout) findViewById(R.id.attachLayout);
		// Starts GONE; every later hide uses INVISIBLE, which keeps its layout space.
		this.attachLayout.setVisibility(View.GONE);

		ImageButton cameraWhatsapp = (ImageButton) findViewById(R.id.cameraWhatsapp);
		// Hidden from view, but the click handler is still attached.
		cameraWhatsapp.setVisibility(View.GONE);
		cameraWhatsapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraIntentCall(Consts.REQUEST_IMAGE_CAPTURE, MediaStore.ACTION_IMAGE_CAPTURE);
			}
		});

		ImageButton micWhatsapp = (ImageButton) findViewById(R.id.micWhatsapp);
		micWhatsapp.setVisibility(View.GONE);
		micWhatsapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(internetManager.isInternetConnection()){
					Intent recordSoundIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					if (recordSoundIntent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(recordSoundIntent, Consts.REQUEST_AUDIO_CAPTURE);
					}
				}else{
					internetManager.dialogAlert(getString(R.string.no_internet_connection), Chat.this);
				}

			}
		});


		ImageButton backArrow = (ImageButton) findViewById(R.id.backArrow);
		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCloseConversation();
			}
		});


		Button attachGallery = (Button) findViewById(R.id.attachGalleryButton);
		attachGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				intent.setType("image/*");  
				intent.setAction(Intent.ACTION_GET_CONTENT);    
				// The picked image comes back to onActivityResult under REQUEST_GALLERY.
				startActivityForResult(Intent.createChooser(intent,"Select Picture"), Consts.REQUEST_GALLERY);


			}
		});

		Button attachPhoto = (Button) findViewById(R.id.attachPhotoButton);
		attachPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo is written to a file made by cameraIntentCall and is handled in
				// onActivityResult under REQUEST_IMAGE_CAPTURE.
				cameraIntentCall(Consts.REQUEST_IMAGE_CAPTURE, MediaStore.ACTION_IMAGE_CAPTURE);
			}
		});


		Button attachVideo = (Button) findViewById(R.id.attachVideoButton);
		attachVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(internetManager.isInternetConnection()){
					Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(takeVideoIntent, Consts.REQUEST_VIDEO_CAPTURE);
					}
				}else{
					internetManager.dialogAlert(getString(R.string.no_internet_connection), Chat.this);
				}

			}
		});

		Button attachAudio = (Button) findViewById(R.id.attachAudioButton);
		attachAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(internetManager.isInternetConnection()){
					Intent recordSoundIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
					if (recordSoundIntent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(recordSoundIntent, Consts.REQUEST_AUDIO_CAPTURE);
					}
				}else{
					internetManager.dialogAlert(getString(R.string.no_internet_connection), Chat.this);
				}

			}
		});


		Button attachLocation = (Button) findViewById(R.id.attachLocationButton);
		attachLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If reading the location fails (no fix yet), the exception is logged and nothing
				// is uploaded or shown.
				JSONObject json = new JSONObject();
				try {
					json.put("long", InternetManager.location.getLongitude());
					json.put("lat", InternetManager.location.getLatitude());
				}catch(Exception e){
					e.printStackTrace();
					return;
				}

				// Sent as JSON {"long","lat"} with no file and the kind "gps"; the row shows a
				// fixed location icon.
				internetManager.uploadFile(null, json, regid, contactPhoneNumber,"gps");
				Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.attach_location);
				messages.add(new MessageObject(false, bp, Consts.REQUEST_LOCATION));
				adapter.notifyDataSetChanged();
				attachLayout.setVisibility(View.INVISIBLE);
				isAttachGridVisible = false;

			}
		});


		Button attachContact = (Button) findViewById(R.id.attachContactButton);
		attachContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restricted to phone-number contacts; the chosen contact returns under
				// REQUEST_CONTACT and goes to sendVcard.
				Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
				pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); 
				startActivityForResult(pickContactIntent, Consts.REQUEST_CONTACT);
			}
		});

	}

	@Override
	public void onBackPressed() {
		showCloseConversation();
	}


	@Override
	protected void onResume() {
		super.onResume();
		initializeGcm();
		// Pairs with the disconnect in onPause, so the location client is connected only while the
		// chat is in the foreground.
		InternetManager.locationClient.connect();
	}

	@Override
	protected void onPause() {
		// Dismisses the emoji popup and hides the keyboard and attachment panel, so neither stays
		// open while the activity is not visible.
		popup.dismiss();
		InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(content.getWindowToken(), 0);
		attachLayout.setVisibility(View.INVISIBLE);
		InternetManager.locationClient.disconnect();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.attach_menu, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The attach item shows or hides the attachment panel.
		if (item.getItemId() == R.id.menu_attach) {
			isAttachGridVisible = !isAttachGridVisible;
			attachLayout.setVisibility(isAttachGridVisible ? View.VISIBLE : View.INVISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data ) {
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK ){
			Bitmap bp;
			attachLayout.setVisibility(View.INVISIBLE);
			isAttachGridVisible = false;
			switch(requestCode){
			case Consts.REQUEST_IMAGE_CAPTURE:
				// The camera wrote into the file created before launch, so this case gets the file
				// from the FileManager rather than from data.
				this.file = this.fileManager.getLastFile();
				// Size is only logged; for example, 2048 bytes gives 2.0.
				double kilobytes = (file.length()/1024.0);
				Log.v(null, "File size: " + kilobytes);
				// The broadcast makes the media scanner index the new photo so that other apps can
				// find it.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				
				bp = fileManager.setPic(file.getAbsolutePath());
				Chat.messages.add(new MessageObject(false, bp, Consts.REQUEST_IMAGE_CAPTURE));	
				Chat.adapter.notifyDataSetChanged();
				
				this.internetManager.uploadFile(this.file, null, regid, this.contactPhoneNumber, "image");
				break;

			case Consts.REQUEST_VIDEO_CAPTURE:
				Uri uri = data.getData();
				String path = FileUtils.getPath(this, uri);
				// Only a non-null local path replaces this.file. Otherwise nothing is uploaded
				// or shown, so an earlier file is never sent in its place.
				if(path != null && FileUtils.isLocal(path)){
					this.file = new File(path);
				}else{
					break;
				}

				kilobytes = (file.length()/1024.0);
				Log.v(null, "File size: " + kilobytes);
				bp = BitmapFactory.decodeResource(getResources(), R.drawable.attach_camera_video);
				// Unlike image rows, video and audio rows also carry the picked uri besides their
				// placeholder icon.
				messages.add(new MessageObject(false, bp, uri, Consts.REQUEST_VIDEO_CAPTURE));
				adapter.notifyDataSetChanged();

				this.internetManager.uploadFile(this.file, null, regid, this.contactPhoneNumber, "video");
				break;
				
				
			case Consts.REQUEST_AUDIO_CAPTURE:
				uri = data.getData();
				path = FileUtils.getPath(this, uri);
				if(path != null && FileUtils.isLocal(path)){
					this.file = new File(path);
				}else{
					break;
				}

				kilobytes = (file.length()/1024.0);
				Log.v(null, "File size: " + kilobytes);
				bp = BitmapFactory.decodeResource(getResources(), R.drawable.attach_voice);
				messages.add(new MessageObject(false, bp, uri, Consts.REQUEST_AUDIO_CAPTURE));
				adapter.notifyDataSetChanged();

				this.internetManager.uploadFile(this.file, null, regid, this.contactPhoneNumber, "audio");
				break;


			case Consts.REQUEST_GALLERY:
				uri = data.getData();
				path = FileUtils.getPath(this, uri);
				if(path != null && FileUtils.isLocal(path)){
					this.file = new File(path);
				}else{
					break;
				}

				bp = this.fileManager.setPic(file.getAbsolutePath());
				// Tagged REQUEST_IMAGE_CAPTURE so a gallery image shows the same way as a camera
				// photo; it is uploaded as "image".
				messages.add(new MessageObject(false, bp, Consts.REQUEST_IMAGE_CAPTURE));	
				adapter.notifyDataSetChanged();
				this.internetManager.uploadFile(this.file, null, regid, this.contactPhoneNumber, "image");
				break;


			case Consts.REQUEST_CONTACT:
				uri = data.getData();
				sendVcard(uri);
				break;

			default: break;
			}
		}
	}


	/**
	 * Swaps the standard home icon and title for a custom layout and colors the bar with
	 * R.color.action_bar.
	 */
	public void setActionBar(){
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null );

		ActionBar actionBar =  getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout); 

		int actionBarColor = getResources().getColor(R.color.action_bar);
		actionBar.setBackgroundDrawable( new ColorDrawable(actionBarColor));
	}


	private void initializeGcm(){
		// The GcmClass is created once and reused on every onResume.
		if(this.gcmClass == null){
			this.gcmClass = new GcmClass(this);
		}

		if(this.gcmClass.checkPlayServices()){
			Chat.regid = this.gcmClass.getRegistrationId();

			// An empty id starts a background registration; regid stays empty until it is read
			// again on a later call.
			if(Chat.regid.isEmpty()){
				this.gcmClass.registerInBackground();
			}
		}else{
			// Without Play Services the screen cannot get an id, so it alerts and closes.
			this.internetManager.dialogAlert("No valid Google Play Services APK found.", Chat.this);
			finish();
		}
	}


	/**
	 * OK closes the conversation and then finishes; the closeEverything call that onDestroy makes
	 * afterwards sends nothing more because the flag is already set.
	 */
	public void showCloseConversation(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getString(R.string.closing_conversation));
		alertDialog.setMessage(getString(R.string.are_you_sure_close_conversation));
		alertDialog.setIcon(R.drawable.abc_ic_clear_normal);
		
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				closeEverything();
				dialog.dismiss();
				Chat.this.finish();
			} 
		});


		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}


	/**
	 * Static, so it can be called without a Chat instance. It does nothing for a null message or
	 * before any Chat has created the list and adapter. Incoming rows pass true as the first
	 * argument; every row this activity adds itself passes false.
	 */
	public static void setPushMessage(String message){
		if(message != null){
			if(Chat.messages != null && Chat.adapter != null){
				Chat.messages.add(new MessageObject(true, new SpannableStringBuilder().append(message), Consts.REQUEST_TEXT));
				Chat.adapter.notifyDataSetChanged();
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		closeEverything();
		super.onDestroy();
	}
	
	/**
	 * This is reached both from the confirm dialog and from onDestroy. The close call is sent only
	 * once, and only if the chat list holds at least one message.
	 */
	private void closeEverything(){
		if(!isConversationClosed && !Chat.messages.isEmpty()){
			this.internetManager.closeConversation(this.contactPhoneNumber, Chat.regid);
		}
		isConversationClosed = true;
		this.attachLayout.setVisibility(View.INVISIBLE);
	}


	/**
	 * mode is used both as the media-file kind and as the request code, so it must match a case in
	 * onActivityResult (REQUEST_IMAGE_CAPTURE is the photo).
	 */
	private void cameraIntentCall(final int mode, final String action){
		if(this.internetManager.isInternetConnection()){
			//Gets whether the hardware has a camera
			if(this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				Intent takePictureIntent = new Intent(action);

				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					// Create the File where the photo should go
					try {
						this.file = this.fileManager.createMediaFile(mode);
					} catch (IOException ex) {
						// Error occurred while creating the File
						ex.printStackTrace();
					}
					if (this.file != null) {
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( this.file ));
						startActivityForResult(takePictureIntent, mode);
					}
				}

			}else{
				this.internetManager.dialogAlert(getString(R.string.no_camera), Chat.this);
			}
		}else{
			this.internetManager.dialogAlert(getString(R.string.no_internet_connection), Chat.this);
		}
	}
	
	/**
	 * Builds a vcard JSON from the contact's name parts and phone number. If a put throws, the
	 * JSON is still uploaded with whatever fields were set before the failure.
	 */
	private void sendVcard(Uri uri){
		// Holds the name parts under the keys "dname", "fname" and, when present, "lname".
		HashMap<String, String> details = this.fileManager.retrieveContactDisplayName(uri);
		JSONObject json = new JSONObject();
		try{
			json.put("type", "vcard");
			json.put("vcard_name", details.get("dname"));
			json.put("display_name", details.get("dname"));
			json.put("first_name", details.get("fname"));
			if(details.containsKey("lname")){
				json.put("last_name", details.get("lname"));
			}else{
				json.put("last_name", details.get(""));
			}
			json.put("cell_tel", this.fileManager.getContactPhoneNumberFromUri(uri));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The chat row shows a fixed contacts icon, not the contact's details.
		Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.attach_contacts);
		messages.add(new MessageObject(false, bp, Consts.REQUEST_CONTACT));
		adapter.notifyDataSetChanged();
		this.internetManager.uploadFile(null, json, regid, this.contactPhoneNumber,"vcard");
	}


	//MY ASYNCTASK TO SEND MESSAGE
	private class SendMessage  extends AsyncTask<Void, Void, Void>{

		/**
		 * Each task waits for the single permit, sends the oldest queued text, then removes it
		 * from the queue. The permit is passed to sendMessage and is not released in this method,
		 * so the next task waits until that call lets it go.
		 */
		@Override
		protected Void doInBackground(Void... params) {


			try {
				semaphore.acquire();
				Log.v(null, messagesVector.get(0) + " semaphore acquired");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			internetManager.sendMessage(contactPhoneNumber, messagesVector.get(0), regid, semaphore);
			// Removal comes after the send, so the text stays at index 0 for the whole time it is
			// being sent.
			messagesVector.remove(0);

			return null;
		}


	}

}
