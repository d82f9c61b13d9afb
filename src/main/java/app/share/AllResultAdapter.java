/*
 * Feeds one mixed search-result list: each ListItem is mapped to an integer view type, and the
 * binders added in registerBinders render the rows. Posts get a type from their own message (or a
 * forwarded original's message) and the signed-in account's preferred level. ImdbInfo,
 * UserGroupItem and TopicGroupItem get the fixed types 6, 7 and 8, and anything else gets 0. Every
 * binder receives the same activity, image loader and action listener given to the constructor.
 */
package app.share;

import android.app.Activity;
import com.bumptech.glide.RequestManager;

public class AllResultAdapter extends
    BaseRecyclerAdapter<ListItem, PostViewHolder> {

  public Activity activity;
  private RequestManager imageLoader = null;
  private DiscoveryActionListener dataProvider;
  public UserHeaderAdapter.OnActionListener tagListener;
  public TopicHeaderAdapter.TabSelectListener userListener;

  public AllResultAdapter(Activity activity,
      RequestManager imageLoader, DiscoveryActionListener dataProvider,
      UserHeaderAdapter.OnActionListener tagListener,
      TopicHeaderAdapter.TabSelectListener userListener) {
    // Passes no layout (null) to the base class, since rows come from the registered binders.
    // initialize() runs after every field is assigned, so whatever it triggers sees the activity,
    // loader and listeners already in place.
    super(null);
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.dataProvider = dataProvider;
    this.tagListener = tagListener;
    this.userListener = userListener;
    initialize();
  }

  @Override
  protected int getViewType(ListItem msg) {
    if (msg instanceof Post) {
      return resolveViewType((Post) msg);
    }
    if (msg instanceof ImdbInfo) {
      return 6;
    }
    if (msg instanceof UserGroupItem) {
      return 7;
    }
    if (msg instanceof TopicGroupItem) {
      return 8;
    }
    return 0;
  }

  private int resolveViewType(Post msg2) {
    // A post is hidden (type -999) when its level is above the account's preferLevel, or when a
    // forwarded original's level is above it and the account is not that original's author. With
    // no signed-in account nothing is hidden. Example: preferLevel 1 and post level 2 gives -999.
    boolean isForbidden = false;
    UserProfile self = AccountManager.getInstance().getAccount();
    UserProfile post_creator = msg2.user;

    if (self != null) {
      // The author is swapped to the original's user only here, so the self-check below compares
      // against whoever wrote the forwarded content.
      if (msg2.hasOriginalPost()) {
        post_creator = msg2.originalPost.user;
      }
      if (msg2.level > self.preferLevel ||
          (msg2.hasOriginalPost()
              && msg2.originalPost.level > self.preferLevel
              && self.uuid != post_creator.uuid)) {
        isForbidden = true;
      }
    }
    if (isForbidden) {
      return -999;
    }
    // forwarded posts use view types offset by 100
    int viewTypeBase = 0;
    ChatMessage msg;
    if (msg2.originalPost == null) {
      msg = msg2.getMessage();
    } else {
      msg = msg2.originalPost.getMessage();
      viewTypeBase += 100;
    }
    // The message type picks the offset. Type 5 is split by the file path's content type (VIDEO
    // gives base+3, otherwise base+1), type 6 by the folder's media type and item count, and
    // unlisted types fall back to base+1. Example: a forward whose original is a PHOTO folder with
    // 3 items gives 100+5 = 105, and with 1 item 102.
    int viewType = 0;
    if (msg.getType() == 5) {
      if (FileInfoFactory
          .getContentType(msg.getFileInfo().getPath()) == MediaType.VIDEO) {
        viewType = viewTypeBase + 3;
      } else {
        viewType = viewTypeBase + 1;
      }
    } else if (msg.getType() == 3) {
      viewType = viewTypeBase + 1;
    } else if (msg.getType() == 2) {
      viewType = viewTypeBase + 2;
    } else if (msg.getType() == 4) {
      viewType = viewTypeBase + 3;
    } else if (msg.getType() == 6) {
      MediaType type = msg.getFolderInfo().getType();
      if (type == MediaType.FILE || type == MediaType.MUSIC) {
        viewType = msg.getFolderInfo().getItems().size() == 1
            ? viewTypeBase + 1
            : viewTypeBase + 4;
      } else if (type == MediaType.PHOTO) {
        viewType = msg.getFolderInfo().getItems().size() == 1
            ? viewTypeBase + 2
            : viewTypeBase + 5;
      } else if (type == MediaType.VIDEO) {
        viewType = msg.getFolderInfo().getItems().size() == 1
            ? viewTypeBase + 3
            : viewTypeBase + 4;
      } else {
        viewType = viewTypeBase + 4;
      }
    } else {
      viewType = viewTypeBase + 1;
    }
    return viewType;
  }

  @Override
  public void registerBinders() {
    registerBinder(new ImdbResultAdapter(activity, imageLoader, dataProvider));
    registerBinder(new UserHeaderAdapter(activity, imageLoader, dataProvider, tagListener));
    registerBinder(new TopicHeaderAdapter(activity, imageLoader, dataProvider, userListener));
    registerBinder(new ForbidFileDelegate(activity, imageLoader, dataProvider));
    registerBinder(new FileForwardAdapter(activity, imageLoader, dataProvider));
    registerBinder(new SinglePhotoAdapter(activity, imageLoader, dataProvider));
    registerBinder(new VideoPostAdapter(activity, imageLoader, dataProvider));
    registerBinder(new PostPhotosDelegate(activity, imageLoader, dataProvider));
    registerBinder(new PostFolderDelegate(activity, imageLoader, dataProvider));
    registerBinder(new PostFileDelegate(activity, imageLoader, dataProvider));
    registerBinder(new SinglePhotoForwardAdapter(activity, imageLoader, dataProvider));
    registerBinder(new SingleVideoForwardAdapter(activity, imageLoader, dataProvider));
    registerBinder(new PhotosForwardAdapter(activity, imageLoader, dataProvider));
    registerBinder(new PostFolderForwardDelegate(activity, imageLoader, dataProvider));
    registerBinder(new TopicPostAdapter(activity, imageLoader, dataProvider));
  }

  @Override
  public void addItemIfAbsent(ListItem item) {
    // Checks membership by equals(), so an item equal to one already in the list is never added
    // twice.
    if (items.contains(item)) {
      return;
    }
    super.addItemIfAbsent(item);
  }

}
