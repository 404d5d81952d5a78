/*
 * Implements an Android screen that creates or edits a feed entry, which is either a web link
 * (url, plus a title and image read from the page) or a markdown note whose body is saved as a
 * file in the app's files directory. initView reads the extras, binds the feed to the layout,
 * fills the subject spinner and attaches a live markdown editor. onPostCreate then either answers
 * a launcher shortcut request or pulls a url from a share intent or the clipboard. The save button
 * checks the input, may fetch page info first, and ends in saveContent, which writes the file and
 * row, posts an event and finishes. The feed object and the subjects list are shared between UI
 * callbacks, background tasks and the spinner adapter, and HTML or MHT files picked as attachments
 * are copied and scanned for a url and title.
 */
package com.solnorio.android.galreto.ui.ugc;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.lornelio.malt.api.model.FeedInfo;
import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;
import com.solnorio.android.galreto.app.AndroidApp;
import com.solnorio.android.galreto.ui.subject.AddSubjectActivity;
import com.solnorio.android.ui.BaseEnjoyActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import app.util.CompatUtils;

import app.common.ToastUtils;
import app.ui.binding.FeedEditBinding;
import app.db.transaction.SubjectHelper;
import app.db.schema.FeedTable;
import app.webtools.DeviceHelper;
import app.model2.FlaggedValue;
import app.web.client.AdHostFilter;
import util.intent.IntentUtils;
import app.storage.StorageHelper;
import app.ui.ugc.AttachmentLoader;
import app.ui.ugc.AttachmentPathsListener;
import app.ui.ugc.SubjectAdapter;
import app.request.callback.SafeTask;
import app.common.DateUtils;
import app.util2.UrlUtils;
import app.message.MessageType;
import app.ui.ugc.BlockQuoteEditHandler;
import app.ui.ugc.CodeEditHandler;
import app.ui.ugc.LinkEditHandler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import io.noties.markwon.Markwon;
import io.noties.markwon.editor.MarkwonEditor;
import io.noties.markwon.editor.MarkwonEditorTextWatcher;
import io.noties.markwon.editor.handler.EmphasisEditHandler;
import io.noties.markwon.editor.handler.StrongEmphasisEditHandler;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * 添加或修改 Feed
 */
public class AddContentAct extends BaseEnjoyActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Data-binding object for the layout; setFeed is called again after each change to feed so the
     * bound views show the new values.
     */
    public FeedEditBinding binding;

    public Spinner subjectSpinner;

    public FilePickerDialog fileDialog;

    public SubjectAdapter subjectAdapter;

    /**
     * Backing list shared by reference with subjectAdapter. reloadSubjects only appends, so
     * callers clear it first, and its last entry is the add-subject placeholder that
     * onItemSelected detects by position.
     */
    public List<SubjectInfo> subjects = new ArrayList<>();

    /**
     * Set from the bool_key extra; in saveContent it turns saving into an update of the stored row
     * by localId, and it makes an untitled link fetch its title on open.
     */
    public boolean editMode = false;

    /**
     * Set from the is_add_feed_key extra; in handleIncomingContent it turns plain shared text into
     * a markdown note and keeps a single-url flow even when several urls were found.
     */
    public boolean addFeedMode = false;

    /**
     * The entry being created or edited; it is non-null after initView and is mutated by view
     * listeners, background tasks and saveContent.
     */
    public FeedInfo feed;

    @Override
    public void initView(Bundle savedInstanceState) {
        // Both mode flags are read from intent extras before the layout is inflated.
        editMode = getExtra(Boolean.class, "bool_key");
        addFeedMode = getExtra(Boolean.class, "is_add_feed_key");

        binding = DataBindingUtil.setContentView(this, R.layout.a2);
        subjectSpinner = binding.categorySpinner;
        subjectSpinner.setOnItemSelectedListener(this);
        // A missing feed extra yields a fresh FeedInfo, so the rest of the class can treat feed as
        // non-null.
        feed = getExtra(FeedInfo.class, "feed_key");
        if (feed == null) {
            feed = new FeedInfo();
        }
        // The initial radio selection follows the feed type; it is made before the listener below
        // is attached, so it does not rewrite feed.type or toggle the layouts.
        if (feed.isMarkdown()) {
            binding.typeGroup.check(R.id.jr);
        } else {
            binding.typeGroup.check(R.id.jq);
        }
        // R.id.jq is the link option and sets the LINK type; any other checked id sets MARKDOWN.
        // Each change swaps which input layout is visible.
        binding.typeGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.jq) {
                binding.linkLayout.setVisibility(View.VISIBLE);
                binding.markdownLayout.setVisibility(View.GONE);
                feed.type = MessageType.LINK.type;
                binding.deleteAttachmentText.requestFocus();
            } else {
                binding.linkLayout.setVisibility(View.GONE);
                binding.markdownLayout.setVisibility(View.VISIBLE);
                feed.type = MessageType.MARKDOWN.type;
                binding.urlInput.requestFocus();
            }
        });
        binding.setFeed(feed);
        binding.attachmentInput.setOnClickListener(this);
        binding.deleteAttachmentText.setOnClickListener(this);
        binding.saveText.setOnClickListener(this);

        // The adapter wraps the same list instance, so the entries reloadSubjects adds appear
        // after it calls notifyDataSetChanged.
        subjectAdapter = new SubjectAdapter(this, subjects);
        subjectSpinner.setAdapter(subjectAdapter);
        reloadSubjects();

        // The editor highlights markdown syntax while typing, using handlers for emphasis, block
        // quotes, links, strong emphasis and code.
        final Markwon markwon = Markwon.create(this);
        MarkwonEditor.Builder builder = MarkwonEditor.builder(markwon);
        EmphasisEditHandler emphasisHandler = new EmphasisEditHandler();
        builder.useEditHandler(emphasisHandler);
        BlockQuoteEditHandler blockHandler = new BlockQuoteEditHandler();
        builder.useEditHandler(blockHandler);
        LinkEditHandler linkHandler = new LinkEditHandler();
        builder.useEditHandler(linkHandler);
        StrongEmphasisEditHandler strongHandler = new StrongEmphasisEditHandler();
        builder.useEditHandler(strongHandler);
        CodeEditHandler codeHandler = new CodeEditHandler();
        builder.useEditHandler(codeHandler);
        // build() falls back to the default punctuation span when none was configured, and gives
        // every registered handler the Markwon instance and the persisted-spans builder.
        final MarkwonEditor editor = builder.build();

        // On each edit the watcher pre-renders spans on a cached thread pool, so the highlighting
        // work is kept off the UI thread.
        binding.contentInput.addTextChangedListener(MarkwonEditorTextWatcher.withPreRender(editor,
                Executors.newCachedThreadPool(), binding.contentInput));
        // The watcher only reacts to later edits, so the text loaded from the feed gets one
        // explicit pre-render. The result is applied only if the text still equals what was
        // rendered, and it is posted so the spans are set on the view's message queue.
        editor.preRender(binding.contentInput.getText(), new MarkwonEditor.PreRenderResultListener() {
            @Override
            public void onPreRenderResult(final MarkwonEditor.PreRenderResult result) {
                if (binding.contentInput.getText().toString().equals(result.resultEditable().toString())) {
                    binding.contentInput.post(new Runnable() {
                        @Override
                        public void run() {
                            Editable text = binding.contentInput.getText();
                            result.dispatchTo(text);
                        }
                    });
                }
            }
        });

        // For a markdown note that already names an attachment file, an AttachmentLoader task is
        // started and tracked through addSubscription.
        if (feed.isMarkdown() && !TextUtils.isEmpty(feed.attach)) {
            addSubscription(CompatUtils.subscribeWith(new AttachmentLoader(this)));
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When launched by the create-shortcut action, the activity returns a shortcut intent that
        // points back to itself, with a name and icon, and finishes without showing the editor.
        if (getIntent() != null && Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            Intent shortcutIntent = new Intent();
            shortcutIntent.setClassName(this, AddContentAct.class.getName());

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "保存内容");
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.mipmap.b));

            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Incoming content is looked for only when no url was passed in. Posting defers the
            // work until after the current UI pass.
            // A note (no url) is skipped: a clipboard link would turn the edited note into a link.
            if (TextUtils.isEmpty(feed.url) && !feed.isMarkdown()) {
                binding.deleteAttachmentText.requestFocus();
                binding.deleteAttachmentText.post(this::handleIncomingContent);
            } else {
                // A feed opened for editing with a url but no title gets its title fetched
                // without saving (flush is false).
                if (editMode && TextUtils.isEmpty(feed.title)) {
                    fetchLinkInfo(feed.url, false);
                }
            }
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.dh);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shows the file dialog again once the permission arrives: FilePickerDialog.show() asks
        // for READ_EXTERNAL_STORAGE with this code. fileDialog is null until onClick has built it.
        if (requestCode == FilePickerDialog.EXTERNAL_READ_PERMISSION_GRANT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fileDialog != null) {
                    fileDialog.show();
                }
            } else {
                // A denied or empty result shows a toast instead of the picker.
                ToastUtils.showResId(this, R.string.in);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 600 is the request code used in onItemSelected for AddSubjectActivity; the list is
        // cleared before reloading because reloadSubjects appends to it.
        if (requestCode == 600 && resultCode == RESULT_OK) {
            subjects.clear();
            reloadSubjects();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The last position always holds the add-subject placeholder appended by reloadSubjects,
        // so choosing it opens AddSubjectActivity instead of assigning a subject.
        if (position == subjects.size() - 1) {
            IntentUtils.startActivityForResult(this, AddSubjectActivity.class,
                    new Bundle(), 600);
        } else {
            SubjectInfo subject = subjects.get(position);
            // Only entries with a positive localId set feed.subjectId; any other entry leaves the
            // previous value in place.
            if (subject.localId > 0L) {
                feed.subjectId = subject.localId + "";
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.i, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu action reuses the save view's click handling, so both paths run the same
        // checks.
        if (item.getItemId() == R.id.i6) {
            binding.saveText.performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.n7: {
                // Opens a single-file picker rooted at external storage and limited to .html, .mht
                // and .mhtml; AttachmentPathsListener receives the chosen path. The dialog is kept
                // in fileDialog so onRequestPermissionsResult can show it again.
                String path = Environment.getExternalStorageDirectory().toString();
                DialogProperties config = new DialogProperties();
                config.selection_mode = DialogConfigs.SINGLE_MODE;
                config.selection_type = DialogConfigs.FILE_SELECT;
                config.root = new File(path);
                config.error_dir = new File(path);
                config.offset = new File(path);
                config.extensions = new String[]{
                        ".html",
                        ".mht",
                        ".mhtml",
                };

                fileDialog = new FilePickerDialog(this, config);
                fileDialog.setTitle(R.string.d9);
                fileDialog.setDialogSelectionListener(new AttachmentPathsListener(this));
                fileDialog.setCancelable(false);
                fileDialog.setCanceledOnTouchOutside(false);
                fileDialog.show();
                break;
            }
            // With an attachment, a confirm dialog runs first; on confirm it deletes the file from
            // the files directory, clears both attachment fields, blanks the two ext_txt columns
            // of a stored row (only when localId > 0) and flags that feeds changed. Without an
            // attachment only the two fields are cleared.
            case R.id.n8: if (feed.hasAttachment()) {
                MaterialDialog.Builder builder = CompatUtils.createConfirmDialog(this);
                builder.title("附件");
                builder.content(R.string.ip);
                builder.positiveText(R.string.c7);
                builder.negativeText(R.string.c4);
                builder.onPositive((dialog, which) -> {
                    StorageHelper.deleteFromFilesDir(feed.attach);
                    feed.attach = feed.attachName = "";
                    binding.setFeed(feed);
                    ContentValues values = new ContentValues();
                    values.put(FeedTable.ext_txt_0.name(), "");
                    values.put(FeedTable.ext_txt_1.name(), "");
                    if (feed.localId > 0L) {
                        SubjectHelper.updateRows("feeds", values,
                                FeedTable._id + " = ? ",
                                new String[]{
                                        feed.localId + ""
                                });
                    }
                    DeviceHelper.INSTANCE.feedsChanged = true;
                });
                builder.show();
            } else {
                feed.attach = feed.attachName = "";
            } break;
            case R.id.o5: {
                // A markdown note needs a title and is saved with its url blanked. A link needs an
                // http url; without a title the page is fetched with flush true, so saving happens
                // only after a successful fetch, and a failed fetch saves nothing.
                if (feed.isMarkdown()) {
                    if (TextUtils.isEmpty(feed.title) || TextUtils.isEmpty(feed.title)) {
                        ToastUtils.showResIdAtGravity(this, R.string.de, "CENTER");
                    } else {
                        feed.url = "";
                        saveContent(feed.title, feed.desc);
                    }
                } else {
                    if (TextUtils.isEmpty(feed.url) || !UrlUtils.isHttpUrl(feed.url)) {
                        binding.deleteAttachmentText.requestFocus();
                        ToastUtils.showResIdAtGravity(this, R.string.df, "CENTER");
                    } else if (TextUtils.isEmpty(feed.title)) {
                        fetchLinkInfo(feed.url, true);
                    } else {
                        saveContent(feed.title, feed.desc);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 保存内容
     */
    public final void saveContent(final String title, final String body) {
        // Markdown bodies need storage permission; without it the request is made and the method
        // returns unsaved. onRequestPermissionsResult here handles only the picker code, so the
        // user must press save again.
        if (feed.isMarkdown()) {
            if (!checkStoragePermission()) {
                return;
            }
            String filename;
            // The first save names the file after the title. The pattern strips every character
            // that is not CJK, a word character or a round bracket, so "a b!" becomes "ab",
            // followed by '-', a 14-digit yyyyMMddHHmmss stamp and ".md". Without a title the name
            // is a 17-digit stamp that includes milliseconds. Later saves reuse feed.attach and
            // overwrite that file.
            if (TextUtils.isEmpty(feed.attach)) {
                String slug;
                if (!StringUtils.isEmpty(title)) {
                    slug = StringUtils.removePattern(title,
                            "([^\\u4e00-\\u9fa5\\w\\(\\)\uff08\uff09])+?") + "-"
                            + DateUtils.format(new Date(), "yyyyMMddHHmmss");
                } else {
                    slug = DateUtils.format(new Date(), "yyyyMMddHHmmssSSS");
                }
                filename = slug + ".md";
                feed.attach = filename;
            } else {
                filename = feed.attach;
            }
            // On a failed write the screen stays open; feed.attach already holds the new name, so
            // a retry writes to the same file.
            if (!StorageHelper.saveTextToFilesDir(filename, body)) {
                ToastUtils.showShort(this, "内容保存失败，请重试～");
                return;
            }
        }
        hideProgress();

        if (editMode) {
            // In edit mode publishTime is filled only when it is unset. The row is updated only
            // for a stored feed that has a title; otherwise nothing is written here.
            if (feed.publishTime == 0L) {
                feed.publishTime = System.currentTimeMillis();
            }
            if (feed.localId > 0L && !TextUtils.isEmpty(feed.title)) {
                ContentValues values = FeedTable.toContentValues(feed);
                SubjectHelper.updateRows("feeds", values,
                        FeedTable._id + " = ? ",
                        new String[]{
                                feed.localId + ""
                        });
            }
        } else if (addFeedMode) {
            // Outside edit mode both branches insert or update the row matched by the feed url.
            CompatUtils.upsertFeedByUrl(feed);
        } else {
            CompatUtils.upsertFeedByUrl(feed);
        }

        // Posted as sticky, so a subscriber that registers after this activity finishes still
        // receives the FlaggedValue.
        EventBus.getDefault().postSticky(new FlaggedValue(1));
        setResult(RESULT_OK);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(DeviceHelper.storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, DeviceHelper.storagePermissions,
                        6699);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sources are tried in order: the text extra of an ACTION_SEND with type text/plain, the data
     * uri of an ACTION_VIEW, and then the trimmed text of the clipboard's first item when neither
     * gave content. urls stays null when feed.url was already set.
     */
    public final void handleIncomingContent() {
        List<String> urls = null;
        if (TextUtils.isEmpty(feed.url)) {
            Intent intent = getIntent();

            String content = "";
            if (intent != null) {
                String action = intent.getAction();
                String type = intent.getType();
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        content = intent.getStringExtra(Intent.EXTRA_TEXT);
                    }
                } else if (Intent.ACTION_VIEW.equals(action)) {
                    Uri data = intent.getData();
                    if (data != null) {
                        content = data.toString();
                    }
                }
            }
            if (TextUtils.isEmpty(content)) {
                String clipText = "";
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    if (clipboard.getPrimaryClip() != null) {
                        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                        if (item != null) {
                            CharSequence text = item.getText();
                            if (!TextUtils.isEmpty(text)) {
                                clipText = text.toString().trim();
                            }
                        }
                    }
                }
                content = clipText;
            }

            // The first extracted url is adopted only if no stored feed already has it; for a
            // duplicate, feed.url stays empty.
            urls = UrlUtils.extractUrls(content);
            if (urls.size() > 0) {
                // 可能是被【分享】界面过来的，也可能是剪贴板中的文本
                String url = urls.get(0);
                if (!TextUtils.isEmpty(url)) {
                    FeedInfo existing = CompatUtils.findFeedByUrl(url);
                    if (existing == null) {
                        feed.url = url;
                    }
                }
            } else if (!TextUtils.isEmpty(content) && addFeedMode) {
                binding.typeGroup.check(R.id.jr);
                feed.desc = content;
                binding.setFeed(feed);
                DeviceHelper.clearClipboard();
            }
        }
        // For an http url, the first match of answerUrlPattern, when non-empty, replaces the url;
        // the feed is then forced to the LINK type.
        if (UrlUtils.isHttpUrl(feed.url)) {
            String url = feed.url;
            Matcher matcher = AdHostFilter.answerUrlPattern.matcher(url);
            if (matcher.find()) {
                String found = matcher.group();
                if (!TextUtils.isEmpty(found)) {
                    url = found;
                }
            }
            feed.url = url;

            feed.type = MessageType.LINK.type;
            binding.setFeed(feed);
            // In edit or add-feed mode only the page info is fetched. Otherwise several found urls
            // are all saved at once and the screen closes; for example, clipboard text holding
            // three links shows "3 条链接保存成功~". A single url fetches its info without saving.
            if (editMode || addFeedMode) {
                fetchLinkInfo(feed.url, false);
            } else {
                if (urls != null && urls.size() > 1) {
                    CompatUtils.saveFeedUrls(urls);
                    ToastUtils.showShort(DeviceHelper.INSTANCE.application, urls.size() + " 条链接保存成功~");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    binding.setFeed(feed);
                    fetchLinkInfo(feed.url, false);
                }
            }
        }
    }

    /**
     * 加载显示链接信息
     */
    public final void fetchLinkInfo(final String url, final boolean flush) {
        // Ignores empty or non-http urls. In the background it loads the page with Jsoup and scans
        // the head elements that have a property attribute for og: or twitter: title and image,
        // falling back to the document title.
        if (TextUtils.isEmpty(url) || !UrlUtils.isHttpUrl(url)) {
            return;
        }
        showLoading();
        addSubscription(CompatUtils.subscribeWith(new SafeTask() {
            @Override
            public Object call() throws Exception {
                FeedInfo pageInfo = new FeedInfo();
                Document document = Jsoup.connect(url).get();
                Iterator<Element> iterator = document.head().getElementsByAttribute("property").iterator();
                while (iterator.hasNext()) {
                    Node meta = iterator.next();
                    // The scan stops once both a title and an image are set; until then a later
                    // matching tag overwrites an earlier one.
                    if (!TextUtils.isEmpty(pageInfo.title) && !TextUtils.isEmpty(pageInfo.image)) {
                        break;
                    }
                    String property = meta.attr("property");
                    if ("og:title".equals(property) || "twitter:title".equals(property)) {
                        pageInfo.title = meta.attr("content");
                    } else if ("og:description".equals(property)
                            || "twitter:description".equals(property)) {
                        // description is not used
                    } else if ("og:image".equals(property) || "twitter:image".equals(property)) {
                        pageInfo.image = meta.attr("content");
                    }
                }
                if (TextUtils.isEmpty(pageInfo.title)) {
                    // 标准的 meta 仍然为空，抓取 HTML 的 title
                    pageInfo.title = document.title();
                }
                return pageInfo;
            }

            @Override
            public void onSuccess(Object data) {
                FeedInfo pageInfo = (FeedInfo) data;
                // The image is copied without a check, so a page without an image tag replaces
                // feed.image with whatever a new FeedInfo holds. A title is taken only if it is
                // non-empty and does not start with "http" in any case, so a page titled with its
                // own url keeps the existing title.
                feed.image = pageInfo.image;
                if (!TextUtils.isEmpty(pageInfo.title) && !pageInfo.title.toLowerCase().startsWith("http")) {
                    feed.title = pageInfo.title;
                    binding.setFeed(feed);
                }
                dismissProgress();
                // With flush, the save runs after the UI update, using whatever title the feed now
                // has.
                if (flush) {
                    saveContent(feed.title, feed.desc);
                }
            }

            @Override
            public void onError(Throwable tr) {
                // A failed fetch only hides the progress; with flush, nothing is saved.
                dismissProgress();
            }
        }));
    }

    /**
     * 重新加载已添加的分组
     */
    public final void reloadSubjects() {
        // Stored subjects are appended. "默认分组" is put first when none are stored or
        // AndroidApp.showDefault is set, and "+ 新增分组" always goes last.
        subjects.addAll(SubjectHelper.loadSubjects());
        if (subjects.size() == 0 || AndroidApp.showDefault) {
            SubjectInfo subject = new SubjectInfo();
            subject.title = "默认分组";
            subjects.add(0, subject);
        }

        SubjectInfo subject = new SubjectInfo();
        subject.title = "+ 新增分组";
        subjects.add(subject);

        subjectAdapter.notifyDataSetChanged();

        // Selects the entry whose localId, as a string, equals feed.subjectId, and otherwise
        // position 0. For example, subjectId "5" with [默认分组, A(3), B(5), + 新增分组] selects position
        // 2.
        int selection = 0;
        if (!TextUtils.isEmpty(feed.subjectId)) {
            int cur = 0;
            for (SubjectInfo sub : subjects) {
                if (feed.subjectId.equals("" + sub.localId)) {
                    selection = cur;
                    break;
                }
                ++cur;
            }
        }
        subjectSpinner.setSelection(selection);
    }

    /**
     * Static entry point that forwards to the instance method on the given activity.
     */
    public static void addAttachmentTo(AddContentAct act, String attachPath) {
        act.addAttachment(attachPath);
    }

    /**
     * 将附加 html 文件中的有效信息添加到 FeedInfo 对象中
     */
    public final void addAttachment(final String attachPath) {
        // In the background, the display name is the text after the last '/' and the extension the
        // text after the last '.'. For example, "/x/page.mht" gives attachName "page.mht" and
        // attach set to the toSlug result plus ".mht".
        addSubscription(CompatUtils.subscribeWith(new SafeTask() {
            @Override
            public Object call() throws Exception {
                String attachDisplayName = attachPath;
                if (attachDisplayName != null && attachDisplayName.length() > 0) {
                    int index = attachDisplayName.lastIndexOf('/');
                    if (index > -1 && index < attachDisplayName.length() - 1) {
                        attachDisplayName = attachDisplayName.substring(index + 1);
                    }
                }
                String slug = SubjectHelper.toSlug(attachDisplayName, attachDisplayName);
                String attachExtension = attachPath;
                if (attachExtension != null && attachExtension.length() > 0) {
                    int index = attachExtension.lastIndexOf('.');
                    if (index > -1 && index < attachExtension.length() - 1) {
                        attachExtension = attachExtension.substring(index + 1);
                    }
                }
                feed.attachName = attachDisplayName;
                feed.attach = slug + "." + attachExtension;

                // The copy into the files directory uses a 1 KB buffer. copied becomes true only
                // when the source exists and the copy completes; an IO exception goes to onError
                // instead.
                File srcFile = new File(attachPath);
                String newFilePath = StorageHelper.getFilesDir() + File.separator + feed.attach;
                boolean copied = false;
                if (srcFile.exists()) {
                    try (FileInputStream inputStream = new FileInputStream(srcFile);
                         FileOutputStream outputStream = new FileOutputStream(new File(newFilePath))) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                    copied = true;
                }
                // When no url is set yet, up to 30 lines of the source are read as UTF-8. A
                // Content-Location line supplies the first url on it, a Subject line supplies the
                // title, and reading stops early once both are known.
                if (copied && TextUtils.isEmpty(feed.url)) {
                    InputStreamReader isr = new InputStreamReader(new FileInputStream(attachPath), StandardCharsets.UTF_8);
                    BufferedReader br = new BufferedReader(isr);
                    for (int i = 0; i < 30; i++) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        if (StringUtils.contains(line, "Content-Location:")) {
                            if (TextUtils.isEmpty(feed.url)) {
                                List<String> urls = UrlUtils.extractUrls(line);
                                if (urls.size() > 0) {
                                    feed.url = urls.get(0);
                                }
                            }
                        }
                        if (StringUtils.contains(line, "Subject:")) {
                            if (TextUtils.isEmpty(feed.title)) {
                                String[] titles;
                                int length = line.length();
                                if (length == 0) {
                                    titles = ArrayUtils.EMPTY_STRING_ARRAY;
                                } else {
                                    // Split the line on ':' while skipping empty parts
                                    List<String> parts = new ArrayList<>();
                                    char separator = ":".charAt(0);
                                    int pos = 0;
                                    int inPart = 0;
                                    int start = 0;
                                    int count = 1;
                                    while (pos < length) {
                                        if (line.charAt(pos) == separator) {
                                            if (inPart != 0) {
                                                int next = count + 1;
                                                if (count == -1) {
                                                    pos = length;
                                                }
                                                parts.add(line.substring(start, pos));
                                                count = next;
                                                inPart = 0;
                                            }
                                            start = pos + 1;
                                            pos = start;
                                            continue;
                                        }
                                        pos++;
                                        inPart = 1;
                                    }
                                    if (inPart != 0) {
                                        parts.add(line.substring(start, pos));
                                    }
                                    titles = parts.toArray(new String[parts.size()]);
                                }
                                if (titles != null && titles.length > 1) {
                                    feed.title = titles[1];
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(feed.url) && !TextUtils.isEmpty(feed.title)) {
                            break;
                        }
                    }
                    br.close();
                    isr.close();
                }
                return copied;
            }

            @Override
            public void onSuccess(Object obj) {
                // The result is the copied flag; true rebinds the updated feed, and false, meaning
                // the source file was missing, reports the copy failure.
                if ((Boolean) obj) {
                    binding.setFeed(feed);
                    ToastUtils.showShort(AddContentAct.this, "添加附件成功~");
                } else {
                    ToastUtils.showShort(AddContentAct.this, "拷贝文件失败~");
                }
            }

            @Override
            public void onError(Throwable tr) {
                // Any exception from the task is shown as a toast with its message.
                ToastUtils.showShort(AddContentAct.this, tr.getMessage());
            }
        }));
    }

    /**
     * 检查磁盘上是否存在当前 Feed 的附录文件
     */
    public final boolean attachmentExists(final String attachPath) {
        // A file counts as present only if it exists under the files directory and is non-empty;
        // an empty or missing name returns false.
        if (TextUtils.isEmpty(attachPath)) {
            return false;
        }

        File file = new File(StorageHelper.getFilesDir() + File.separator + attachPath);
        return file.exists() && file.length() > 0L;
    }
}
