/*
 * Turns app-level actions into protocol requests and hands them to one shared client. Each public
 * method fills a request object from its arguments, wraps it with MarsTaskRegistry.createTask
 * under a fixed numeric command code, and passes it to sendRequest. sendRequest attaches the
 * caller's TaskEndListener and forwards the task to client.onTaskResult, returning its int result
 * unchanged. Several commands send a null body instead of a request object. The static client
 * field is the only shared state. It must be assigned before any method runs, or every call fails
 * with a NullPointerException.
 */
package app.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class CommandSender {

    /**
     * The single receiver for every outgoing task and event. It is public and non-final so it can
     * be assigned from outside, and any call made while it is still null throws
     * NullPointerException.
     */
    public static TaskCallback2 client;

    /**
     * Common tail of every command. The listener is attached before submission so it is already
     * set when the client receives the task. The int from client.onTaskResult is passed straight
     * back to the public caller.
     */
    private static int sendRequest(BaseMarsTask request, TaskEndListener listener) {
        request.setListener(listener);
        return client.onTaskResult(request);
    }

    /**
     * Skips MarsTaskRegistry and the listener path. The bare event code goes to client.onTaskError
     * and nothing is returned.
     */
    public static void dispatchEvent(int event) {
        client.onTaskError(event);
    }
    
    /**
     * Command 2001. loadingId, text and action fill taskId, path and mode exactly as given, with
     * no null or range checks.
     */
    public static int startTask(long loadingId, String text, int action, TaskEndListener listener) {
        StartTaskRequest request = new StartTaskRequest();
        request.taskId = loadingId;
        request.path = text;
        request.mode = action;
        BaseMarsTask task = MarsTaskRegistry.createTask(2001, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2002, keyed by the profile's uuid, so user must be non-null. The flag is inverted
     * into an int: checked sends 0 and unchecked sends 1, so setItemEnabled(u, true, l) puts
     * enabled = 0 in the request.
     */
    public static int setItemEnabled(UserProfile user, boolean checked, TaskEndListener listener) {
        SetItemEnabledRequest request = new SetItemEnabledRequest();
        request.itemId = user.uuid;
        request.enabled = checked ? 0 : 1;
        BaseMarsTask newTask = MarsTaskRegistry.createTask(2002, request);
        return sendRequest(newTask, listener);
    }
    
    /**
     * Command 2006, carrying only the task id.
     */
    public static int deleteTask(long id, TaskEndListener listener) {
        DeleteTaskRequest request = new DeleteTaskRequest();
        request.taskId = id;
        BaseMarsTask task = MarsTaskRegistry.createTask(2006, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2007. The profile's uuid is carried in the timestamp field of a TimestampMessage.
     */
    public static int cancelItem(UserProfile user, TaskEndListener listener) {
        TimestampMessage request = new TimestampMessage();
        request.timestamp = user.uuid;
        BaseMarsTask task = MarsTaskRegistry.createTask(2007, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2008, identifying the item by the profile's uuid.
     */
    public static int retryItem(UserProfile user, TaskEndListener listener) {
        RetryItemRequest request = new RetryItemRequest();
        request.itemId = user.uuid;
        BaseMarsTask task = MarsTaskRegistry.createTask(2008, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2303, carrying only the task id.
     */
    public static int pauseTask(long itemId, TaskEndListener listener) {
        PauseTaskRequest request = new PauseTaskRequest();
        request.taskId = itemId;
        BaseMarsTask task = MarsTaskRegistry.createTask(2303, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2301. It uses the same DeleteFilesRequest type and fields as deleteFiles; only the
     * command code differs between the two methods.
     */
    public static int selectFiles(long itemId, long[] itemIds, TaskEndListener listener) {
        DeleteFilesRequest request = new DeleteFilesRequest();
        request.taskId = itemId;
        request.fileIds = itemIds;
        BaseMarsTask task = MarsTaskRegistry.createTask(2301, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2304. The fileIds array is assigned by reference, not copied.
     */
    public static int deleteFiles(long itemId, long[] itemIds, TaskEndListener listener) {
        DeleteFilesRequest request = new DeleteFilesRequest();
        request.taskId = itemId;
        request.fileIds = itemIds;
        BaseMarsTask task = MarsTaskRegistry.createTask(2304, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2302, carrying only the task id.
     */
    public static int resumeTask(long itemId, TaskEndListener listener) {
        ResumeTaskRequest request = new ResumeTaskRequest();
        request.taskId = itemId;
        BaseMarsTask task = MarsTaskRegistry.createTask(2302, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2000. username and password pass through unchanged; unlike the profile methods,
     * empty values are not turned into "".
     */
    public static int login(String username, String password, TaskEndListener listener) {
        LoginRequest req = new LoginRequest();
        req.username = username;
        req.password = password;
        BaseMarsTask t = MarsTaskRegistry.createTask(2000, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2005 has no body: createTask receives null as the request.
     */
    public static int queryStatus(TaskEndListener listener) {
        BaseMarsTask task = MarsTaskRegistry.createTask(2005, null);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2009, also sent with a null request.
     */
    public static int clearAll(TaskEndListener listener) {
        BaseMarsTask task = MarsTaskRegistry.createTask(2009, null);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2100. Each text field goes through TextUtils.isEmpty, which is true for both null
     * and "", so a null nickname is sent as "" and no string field in the request is null.
     * birthday, gender and friendConfirmation are copied as is. Nickname, bio and portrait are
     * read through getters, while region and mobile are read directly from fields.
     */
    public static int saveItemInfo(UserProfile user, TaskEndListener listener) {
        UpdateProfileRequest request = new UpdateProfileRequest();
        request.nickname = TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname();
        request.bio = TextUtils.isEmpty(user.getBio()) ? "" : user.getBio();
        request.birthday = user.birthday;
        request.portrait = TextUtils.isEmpty(user.getPortrait()) ? "" : user.getPortrait();
        request.region = TextUtils.isEmpty(user.region) ? "" : user.region;
        request.gender = user.gender;
        request.mobile = TextUtils.isEmpty(user.mobile) ? "" : user.mobile;
        request.friendConfirmation = user.friendConfirmation;
        BaseMarsTask task = MarsTaskRegistry.createTask(2100, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2328, with no request body.
     */
    public static int refreshDevices(TaskEndListener listener) {
        BaseMarsTask task = MarsTaskRegistry.createTask(2328, null);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2003, carrying the item id.
     */
    public static int openItem(long itemId, UserProfile user, TaskEndListener listener) {
        OpenItemRequest request = new OpenItemRequest();
        request.itemId = itemId;
        BaseMarsTask task = MarsTaskRegistry.createTask(2003, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2004. A null or empty display name becomes "", and status is copied as is.
     */
    public static int setDownloadInfo(UserWithStatus user, TaskEndListener listener) {
        SetDownloadInfoRequest request = new SetDownloadInfoRequest();
        request.displayName = TextUtils.isEmpty(user.getDisplayName()) ? "" : user.getDisplayName();
        request.status = user.status;
        BaseMarsTask task = MarsTaskRegistry.createTask(2004, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2300, with the id array passed by reference.
     */
    public static int removeItems(long[] itemIds, TaskEndListener listener) {
        RemoveItemsRequest request = new RemoveItemsRequest();
        request.itemIds = itemIds;
        BaseMarsTask task = MarsTaskRegistry.createTask(2300, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2010, which turns each user into one ProtoRecord in the same order.
     */
    public static int addItems(ArrayList<UserWithStatus> users, TaskEndListener listener) {
        // Fails fast on a null or empty list, so every sent request holds at least one record.
        Preconditions.checkArgument(users != null && !users.isEmpty());
        ProtoRecord[] recordsToAdd = new ProtoRecord[users.size()];
        // Each UserWithStatus is read through its UserProfile view and mapped as bio to
        // description, display name to title and mobile to subtitle. Unlike saveItemInfo, nulls
        // are not normalised here. For example, three users give a three-element items array in
        // which element i comes from users.get(i).
        for (int i = 0; i < users.size(); i++) {
            UserProfile profile = users.get(i);
            ProtoRecord record = new ProtoRecord();
            record.description = profile.getBio();
            record.title = profile.getDisplayName();
            record.subtitle = profile.mobile;
            recordsToAdd[i] = record;
        }
        AddItemsRequest request = new AddItemsRequest();
        request.items = recordsToAdd;
        BaseMarsTask task = MarsTaskRegistry.createTask(2010, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2500. albumPath is the file name derived from the uploader's path; when there is no
     * uploader, FileUtils.getFileName receives null.
     */
    public static int uploadAlbum(long itemId, FolderInfo ai, TaskEndListener listener) {
        UploadAlbumRequest request = new UploadAlbumRequest();
        request.albumId = itemId;
        request.albumName = ai.getName();
        request.albumPath = FileUtils.getFileName(ai.getUploader() != null ? ai.getUploader().getPath() : null);
        // Any type other than the three named ones falls into the final 5 branch of the chain
        // below, and so does a null type.
        MediaType mt = ai.getType();
        // Media type codes: video 4, photo 2, music 3, anything else 5
        request.mediaType = mt == MediaType.VIDEO ? 4 : (mt == MediaType.PHOTO ? 2 : (mt == MediaType.MUSIC ? 3 : 5));
        List<FileEntry> allFiles = ai.getItems();
        // When getItems returns null or an empty list, request.files is left unassigned.
        if (allFiles != null && !allFiles.isEmpty()) {
            UploadFileItem[] arr = new UploadFileItem[allFiles.size()];
            // Builds one UploadFileItem per entry in list order, with md5, length and the file
            // name derived from the entry's path.
            for (int i = 0; i < allFiles.size(); i++) {
                FileEntry fid = allFiles.get(i);
                UploadFileItem item = new UploadFileItem();
                item.md5 = fid.getMd5();
                item.length = fid.getLength();
                item.fileName = FileUtils.getFileName(fid.getPath());
                arr[i] = item;
            }
            request.files = arr;
        }
        BaseMarsTask task = MarsTaskRegistry.createTask(2500, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2600. The sender's nickname and portrait, and the text, are normalised from null or
     * empty to "". folderName starts as "" so it is never null, even when no folder is attached.
     */
    public static int submitOrder(ChatMessage message, UserProfile user, String text, int sendType, TaskEndListener listener) {
        SubmitOrderRequest req = new SubmitOrderRequest();
        req.userName = TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname();
        req.userId = user.getUuid();
        req.portrait = TextUtils.isEmpty(user.getPortrait()) ? "" : user.getPortrait();
        req.folderName = "";
        req.text = TextUtils.isEmpty(text) ? "" : text;
        req.sendType = sendType;
        req.postId = message.getPostId();
        // Type 6 selects a folder order (orderType 2) only when folder info is present, and any
        // other type with file info selects a file order (orderType 1). A type-6 message without
        // folder info matches neither branch, and neither does a non-6 message without file info.
        // In those cases orderType, fileInfo and collectionId are never assigned and folderName
        // stays "".
        if (message.getType() == 6 && message.getFolderInfo() != null) {
            req.orderType = 2;
            req.folderName = message.getFolderInfo().getName();
            req.collectionId = message.getFolderInfo().getCollectionId();
        } else if (message.getType() != 6 && message.getFileInfo() != null) {
            req.orderType = 1;
            req.fileInfo = Converter.toTaskRecord(message.getFileInfo());
        }
        BaseMarsTask t = MarsTaskRegistry.createTask(2600, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2602, looking up the order by the given string id.
     */
    public static int queryOrder(String text, TaskEndListener listener) {
        QueryOrderRequest req = new QueryOrderRequest();
        req.orderId = text;
        BaseMarsTask t = MarsTaskRegistry.createTask(2602, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Builds one ItemMessage per message, in list order.
     */
    public static int submitTasks(List<ChatMessage> list, long type, int direction, String name, TaskEndListener listener) {
        // list must be non-null. An empty list yields a zero-length items array, and the batch is
        // still sent under command 2200.
        ItemListMessage mr = new ItemListMessage();
        ItemMessage[] arr = new ItemMessage[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ChatMessage m = list.get(i);
            ItemMessage item = new ItemMessage();
            // A sender absent from ChatContactCache leaves senderName and senderId unset, but the item
            // is still sent.
            if (ChatContactCache.getInstance().getRecord(m.getSenderId()) != null) {
                // The record is fetched a second time here, so this line relies on the cache still
                // holding the sender that was checked just above.
                item.senderName = ChatContactCache.getInstance().getRecord(m.getSenderId()).getNickname();
                item.senderId = m.getSenderId();
            }
            // The raw message type is always copied; the switch below only chooses which payload
            // field goes with it.
            item.type = m.getType();
            switch (m.getType()) {
                case 1:
                    // Type 1 carries text, which is copied only when non-null.
                    if (m.getText() != null) {
                        item.text = m.getText();
                    }
                    break;
                // Types 2 to 5 share the file-info path, and Converter.toTaskRecord receives
                // getFileInfo() without a null check.
                case 2:
                case 3:
                case 4:
                case 5:
                    item.fileInfo = Converter.toTaskRecord(m.getFileInfo());
                    break;
                // Type 6 sends only the folder's collection id, and no id when folder info is
                // absent. A type outside 1 to 6 matches no case, so only the type and sender
                // fields are set.
                case 6:
                    if (m.getFolderInfo() != null) {
                        item.collectionId = m.getFolderInfo().getCollectionId();
                    }
                    break;
            }
            arr[i] = item;
        }
        mr.items = arr;
        // direction fills mr.type, while the long parameter named type becomes the timestamp
        // below.
        mr.type = direction;
        mr.name = name;
        // Only positive values are written. A value of 0 or below, for example type = 0, leaves
        // timestamp unassigned.
        if (type > 0) {
            mr.timestamp = type;
        }
        BaseMarsTask task = MarsTaskRegistry.createTask(2200, mr);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2201, applying one priority value to every id in the array.
     */
    public static int setPriority(long[] itemIds, int priority, TaskEndListener listener) {
        SetPriorityRequest request = new SetPriorityRequest();
        request.itemIds = itemIds;
        request.priority = priority;
        BaseMarsTask task = MarsTaskRegistry.createTask(2201, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2202. Here the listener is the first parameter, and the long limit is the parameter
     * named list.
     */
    public static int setSpeedLimit(TaskEndListener listener, long list) {
        SetSpeedLimitRequest request = new SetSpeedLimitRequest();
        request.speedLimit = list;
        BaseMarsTask task = MarsTaskRegistry.createTask(2202, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2305, with the task id and the new name passed as given.
     */
    public static int renameTask(long id, String name, TaskEndListener listener) {
        RenameTaskRequest req = new RenameTaskRequest();
        req.taskId = id;
        req.name = name;
        BaseMarsTask t = MarsTaskRegistry.createTask(2305, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2326. The long argument becomes transferId.
     */
    public static int cancelTransfer(long type, TaskEndListener listener) {
        CancelTransferRequest req = new CancelTransferRequest();
        req.transferId = type;
        BaseMarsTask t = MarsTaskRegistry.createTask(2326, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2327, built like cancelTransfer with a single transferId field.
     */
    public static int confirmTransfer(long type, TaskEndListener listener) {
        ConfirmTransferRequest req = new ConfirmTransferRequest();
        req.transferId = type;
        BaseMarsTask t = MarsTaskRegistry.createTask(2327, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2400. fileInfo.getTransferTask() must be non-null, because both the file name and
     * the content type code are derived from it.
     */
    public static int sendFile(FileEntry fileInfo, TaskEndListener listener) {
        SendFileRequest request = new SendFileRequest();
        request.md5 = fileInfo.getMd5();
        // App media is named with the entry's title plus ".apk", so the title "Notes" gives
        // "Notes.apk". Any other media uses the name FileUtils.getFileName derives from the path.
        request.fileName = fileInfo.getTransferTask().getMediaType().isApp() ? fileInfo.getTitle() + ".apk" : FileUtils.getFileName(fileInfo.getPath()); 
        // The MIME type always comes from the path, even when the name above was built from the
        // title.
        request.mimeType = FileUtils.getMimeType(fileInfo.getPath());
        request.length = fileInfo.getLength();
        request.cutSize = fileInfo.getCutSize();
        request.width = fileInfo.getWidth();
        request.height = fileInfo.getHeight();
        request.fileSize = fileInfo.getFileSize();
        // FileInfoFactory resolves the content type from the transfer task, and Converter then
        // turns it into a numeric code.
        request.contentTypeCode = Converter.codeFromType(FileInfoFactory.getContentType(fileInfo.getTransferTask()));
        BaseMarsTask task = MarsTaskRegistry.createTask(2400, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2401. The file is identified by md5 plus length, and state is sent as given.
     */
    public static int setFileState(FileEntry fileInfo, int state, TaskEndListener listener) {
        SetFileStateRequest request = new SetFileStateRequest();
        request.md5 = fileInfo.getMd5();
        request.length = fileInfo.getLength();
        request.state = state;
        BaseMarsTask task = MarsTaskRegistry.createTask(2401, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2402. It identifies the file by md5 and length, as setFileState does, and lists
     * which chunk positions are flagged. A null bytes array throws NullPointerException in the
     * scan.
     */
    public static int markFileBytes(FileEntry fileInfo, byte[] bytes, TaskEndListener listener) {
        MarkFileBytesRequest request = new MarkFileBytesRequest();
        request.md5 = fileInfo.getMd5();
        request.length = fileInfo.getLength();
        // Collect the positions of all flagged entries
        List<Integer> indices = new ArrayList<Integer>();
        // Only exact matches with ChunkBitmap.SET_FLAG count. The indices are collected in a list
        // first because the result size is not known until the scan ends.
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == ChunkBitmap.SET_FLAG) {
                indices.add(i);
            }
        }
        // Copies the indices into a primitive array. For example, bytes {SET_FLAG, other,
        // SET_FLAG} give indices {0, 2}. An empty array, or one with no flags, gives a zero-length
        // array rather than null.
        int[] inx = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            inx[i] = indices.get(i);
        }
        request.indices = inx;
        BaseMarsTask task = MarsTaskRegistry.createTask(2402, request);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 30013. The device is named by a string id here, while unbindDevice takes a long.
     */
    public static int bindDevice(String deviceId, long userId, TaskEndListener listener) {
        BindDeviceRequest req = new BindDeviceRequest();
        req.deviceId = deviceId;
        req.userId = userId;
        BaseMarsTask t = MarsTaskRegistry.createTask(30013, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 30012, carrying only the numeric device id.
     */
    public static int unbindDevice(long deviceId, TaskEndListener listener) {
        UnbindDeviceRequest req = new UnbindDeviceRequest();
        req.deviceId = deviceId;
        BaseMarsTask t = MarsTaskRegistry.createTask(30012, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3011, with the device id and the mode passed as given.
     */
    public static int setDeviceMode(long deviceId, int mode, TaskEndListener listener) {
        SetDeviceModeRequest req = new SetDeviceModeRequest();
        req.deviceId = deviceId;
        req.mode = mode;
        BaseMarsTask t = MarsTaskRegistry.createTask(3011, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3010 encodes the flag as 2 when enabled and 1 when disabled; it never sends 0.
     */
    public static int setDiscovery(boolean enabled, TaskEndListener listener) {
        SetDiscoveryRequest req = new SetDiscoveryRequest();
        req.discoveryState = enabled ? 2 : 1;
        BaseMarsTask t = MarsTaskRegistry.createTask(3010, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3012, with no request body.
     */
    public static int stopDiscovery(TaskEndListener listener) {
        BaseMarsTask t = MarsTaskRegistry.createTask(3012, null);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3014. value goes to time and action goes to type.
     */
    public static int setTimer(long taskId, long value, int action, TaskEndListener listener) {
        SetTimerRequest req = new SetTimerRequest();
        req.taskId = taskId;
        req.time = value;
        req.type = action;
        BaseMarsTask t = MarsTaskRegistry.createTask(3014, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3013, with the task id and the schedule passed as given.
     */
    public static int setSchedule(long taskId, int schedule, TaskEndListener listener) {
        SetScheduleRequest req = new SetScheduleRequest();
        req.taskId = taskId;
        req.schedule = schedule;
        BaseMarsTask t = MarsTaskRegistry.createTask(3013, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3004. Stop, pause (3006) and resume (3005) of a backup each carry only the task id.
     */
    public static int stopBackup(long value, TaskEndListener listener) {
        StopBackupRequest req = new StopBackupRequest();
        req.taskId = value;
        BaseMarsTask t = MarsTaskRegistry.createTask(3004, req);
        return sendRequest(t, listener);
    }
    
    public static int pauseBackup(long value, TaskEndListener listener) {
        PauseBackupRequest req = new PauseBackupRequest();
        req.taskId = value;
        BaseMarsTask t = MarsTaskRegistry.createTask(3006, req);
        return sendRequest(t, listener);
    }
    
    public static int resumeBackup(long value, TaskEndListener listener) {
        ResumeBackupRequest req = new ResumeBackupRequest();
        req.taskId = value;
        BaseMarsTask t = MarsTaskRegistry.createTask(3005, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3001. The no-argument stopSync overload is a separate command, 2206, with no body.
     */
    public static int stopSync(long id, TaskEndListener listener) {
        StopSyncRequest req = new StopSyncRequest();
        req.taskId = id;
        BaseMarsTask t = MarsTaskRegistry.createTask(3001, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3015. The id is stored as streamId.
     */
    public static int closeStream(long itemId, TaskEndListener listener) {
        CloseStreamRequest req = new CloseStreamRequest();
        req.streamId = itemId;
        BaseMarsTask t = MarsTaskRegistry.createTask(3015, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3002, built from an OpenStreamRequest. enabled maps to mode 2 and disabled to mode
     * 1; bandwidth and channelCount are sent unchecked.
     */
    public static int setStreamParams(long taskId, long bandwidth, boolean enabled, int channelCount, TaskEndListener listener) {
        OpenStreamRequest req = new OpenStreamRequest();
        req.taskId = taskId;
        req.bandwidth = bandwidth;
        req.mode = enabled ? 2 : 1;
        req.channelCount = channelCount;
        BaseMarsTask t = MarsTaskRegistry.createTask(3002, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3051. nickname and signature are not normalised, so nulls pass through.
     */
    public static int setUserInfo(long userId, String nickname, String signature, TaskEndListener listener) {
        SetUserInfoRequest req = new SetUserInfoRequest();
        req.nickname = nickname;
        req.signature = signature;
        req.userId = userId;
        BaseMarsTask t = MarsTaskRegistry.createTask(3051, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2012, with id, name and type passed as given.
     */
    public static int updateEntry(long value, String name, int type, TaskEndListener listener) {
        UpdateEntryRequest req = new UpdateEntryRequest();
        req.id = value;
        req.name = name;
        req.type = type;
        BaseMarsTask t = MarsTaskRegistry.createTask(2012, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3007. level is sent as the volume for the given device id.
     */
    public static int setVolume(long item, int level, TaskEndListener listener) {
        SetVolumeRequest req = new SetVolumeRequest();
        req.volume = level;
        req.deviceId = item;
        BaseMarsTask t = MarsTaskRegistry.createTask(3007, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3008. The channel id array is assigned by reference.
     */
    public static int setChannels(long itemId, int[] ids, TaskEndListener listener) {
        SetChannelsRequest req = new SetChannelsRequest();
        req.taskId = itemId;
        req.channels = ids;
        BaseMarsTask t = MarsTaskRegistry.createTask(3008, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 4003. accountType is the value placed in accountId.
     */
    public static int bindAccount(String account, long accountType, TaskEndListener listener) {
        BindAccountRequest req = new BindAccountRequest();
        req.accountName = account;
        req.accountId = accountType;
        BaseMarsTask t = MarsTaskRegistry.createTask(4003, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 4004, identifying the account by name only.
     */
    public static int unbindAccount(String account, TaskEndListener listener) {
        UnbindAccountRequest req = new UnbindAccountRequest();
        req.accountName = account;
        BaseMarsTask t = MarsTaskRegistry.createTask(4004, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 4000, carrying only the numeric id.
     */
    public static int queryTicket(long value, TaskEndListener listener) {
        QueryTicketRequest req = new QueryTicketRequest();
        req.ticketId = value;
        BaseMarsTask t = MarsTaskRegistry.createTask(4000, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 4005. Background gives mode 2 and foreground gives mode 1.
     */
    public static int setAutoLogin(String userName, boolean background, TaskEndListener listener) {
        SetAutoLoginRequest req = new SetAutoLoginRequest();
        req.userName = userName;
        if (background) {
            req.mode = 2;
        } else {
            req.mode = 1;
        }
        BaseMarsTask t = MarsTaskRegistry.createTask(4005, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 4006. The single tagName is normalised to "", but the tagNames array is passed as
     * is, even when it is null.
     */
    public static int setTags(String[] tags, String text, TaskEndListener listener) {
        SetTagsRequest req = new SetTagsRequest();
        req.tagNames = tags;
        req.tagName = TextUtils.isEmpty(text) ? "" : text;
        BaseMarsTask t = MarsTaskRegistry.createTask(4006, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2101 wraps the nickname in a NameMessage, sending null or empty as "".
     */
    public static int setNickname(String text, TaskEndListener listener) {
        NameMessage mr = new NameMessage();
        mr.name = TextUtils.isEmpty(text) ? "" : text;
        BaseMarsTask t = MarsTaskRegistry.createTask(2101, mr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2013 sends the signature the same way, with null or empty sent as "".
     */
    public static int setSignature(String text, TaskEndListener listener) {
        SetSignatureRequest set = new SetSignatureRequest();
        set.signature = TextUtils.isEmpty(text) ? "" : text;
        BaseMarsTask t = MarsTaskRegistry.createTask(2013, set);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3009. The argument becomes lockId.
     */
    public static int setLocked(long item, TaskEndListener listener) {
        SetLockedRequest req = new SetLockedRequest();
        req.lockId = item;
        BaseMarsTask t = MarsTaskRegistry.createTask(3009, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2105. Unlike setDiscovery and setAutoLogin, true encodes as 1 and false as 2 here,
     * so all five switches on send 1, 1, 1, 1, 1. This method shares its name with
     * setAutoSync(boolean, listener) but sends a SetNotificationsRequest under a different code.
     */
    public static int setAutoSync(boolean first, boolean second, boolean third, boolean fourth, boolean fifth, TaskEndListener listener) {
        SetNotificationsRequest sn = new SetNotificationsRequest();
        sn.firstSwitch = first ? 1 : 2;
        sn.secondSwitch = second ? 1 : 2;
        sn.thirdSwitch = third ? 1 : 2;
        sn.fourthSwitch = fourth ? 1 : 2;
        sn.fifthSwitch = fifth ? 1 : 2;
        BaseMarsTask t = MarsTaskRegistry.createTask(2105, sn);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2106, with the favourite id array passed by reference.
     */
    public static int setFavorites(long[] list, TaskEndListener listener) {
        SetFavoritesRequest req = new SetFavoritesRequest();
        req.favoriteIds = list;
        BaseMarsTask t = MarsTaskRegistry.createTask(2106, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3030. The first argument becomes taskId.
     */
    public static int setLayout(long val, int layout, TaskEndListener listener) {
        SetLayoutRequest req = new SetLayoutRequest();
        req.taskId = val;
        req.layout = layout;
        BaseMarsTask t = MarsTaskRegistry.createTask(3030, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2107, carrying a single int mode.
     */
    public static int setMode(int mode, TaskEndListener listener) {
        SetModeRequest req = new SetModeRequest();
        req.mode = mode;
        BaseMarsTask t = MarsTaskRegistry.createTask(2107, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3050. code becomes the request type, and the credentials pass through unchanged.
     */
    public static int setCredentials(int code, String username, String password, TaskEndListener listener) {
        SetCredentialsRequest req = new SetCredentialsRequest();
        req.type = code;
        req.username = username;
        req.password = password;
        BaseMarsTask t = MarsTaskRegistry.createTask(3050, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3100, carrying a single language int.
     */
    public static int setLanguage(int language, TaskEndListener listener) {
        SetLanguageRequest req = new SetLanguageRequest();
        req.language = language;
        BaseMarsTask t = MarsTaskRegistry.createTask(3100, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3101 sends an empty GetSettingsRequest, not a null body as queryStatus does.
     */
    public static int getSettings(TaskEndListener listener) {
        GetSettingsRequest settingsRequest = new GetSettingsRequest();
        return sendRequest(MarsTaskRegistry.createTask(3101, settingsRequest), listener);
    }
    
    /**
     * Command 6501, carrying an array of string ids.
     */
    public static int shareItems(String[] itemIds, TaskEndListener listener) {
        ShareItemsRequest req = new ShareItemsRequest();
        req.itemIds = itemIds;
        BaseMarsTask t = MarsTaskRegistry.createTask(6501, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 6500, carrying a single share id.
     */
    public static int shareItem(String shareId, TaskEndListener listener) {
        ShareItemRequest req = new ShareItemRequest();
        req.shareId = shareId;
        BaseMarsTask t = MarsTaskRegistry.createTask(6500, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2108 carries the boolean directly instead of encoding it as 1 or 2.
     */
    public static int setAutoSync(boolean autoSync, TaskEndListener listener) {
        SetAutoSyncRequest autoSyncReq = new SetAutoSyncRequest();
        autoSyncReq.autoSync = autoSync;
        BaseMarsTask task = MarsTaskRegistry.createTask(2108, autoSyncReq);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2700. Converter.toPayload turns the whole message into a Sender payload before it is
     * wrapped.
     */
    public static int setOrderPayload(ChatMessage message, TaskEndListener listener) {
        Sender sender = Converter.toPayload(message);
        PayloadMessage payloadMessage = new PayloadMessage();
        payloadMessage.payload = sender;
        BaseMarsTask task = MarsTaskRegistry.createTask(2700, payloadMessage);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2109, with the task id, the channel array and the name passed as given.
     */
    public static int setTransferChannel(long taskId, int[] channels, String name, TaskEndListener listener) {
        SetTransferChannelRequest req = new SetTransferChannelRequest();
        req.taskId = taskId;
        req.channels = channels;
        req.name = name;
        BaseMarsTask t = MarsTaskRegistry.createTask(2109, req);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3201. The query string is sent unmodified.
     */
    public static int queryFilter(String query, TaskEndListener listener) {
        SetFilterRequest sf = new SetFilterRequest();
        sf.query = query;
        BaseMarsTask t = MarsTaskRegistry.createTask(3201, sf);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3202, using the generic StringValueMessage as its body.
     */
    public static int setSortOrder(String value, TaskEndListener listener) {
        StringValueMessage msg = new StringValueMessage();
        msg.value = value;
        BaseMarsTask t = MarsTaskRegistry.createTask(3202, msg);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3203, setting the bitrate for the given device id.
     */
    public static int setBitrate(long deviceId, int bitrate, TaskEndListener listener) {
        SetBitrateRequest sb = new SetBitrateRequest();
        sb.bitrate = bitrate;
        sb.deviceId = deviceId;
        BaseMarsTask t = MarsTaskRegistry.createTask(3203, sb);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3204. The name is normalised to "", while start and end are sent without any check
     * on their order.
     */
    public static int setRange(String text, long start, long end, TaskEndListener listener) {
        SetRangeRequest sr = new SetRangeRequest();
        sr.name = TextUtils.isEmpty(text) ? "" : text;
        sr.start = start;
        sr.end = end;
        BaseMarsTask t = MarsTaskRegistry.createTask(3204, sr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3301, with no request body.
     */
    public static int resetFilters(TaskEndListener listener) {
        BaseMarsTask task = MarsTaskRegistry.createTask(3301, null);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 3302. key and value become ruleName and ruleValue.
     */
    public static int createRule(String key, String value, TaskEndListener listener) {
        CreateRuleRequest rr = new CreateRuleRequest();
        rr.ruleName = key;
        rr.ruleValue = value;
        BaseMarsTask t = MarsTaskRegistry.createTask(3302, rr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3303. The long value becomes the limit for the named rule.
     */
    public static int setRuleLimit(String key, long value, TaskEndListener listener) {
        SetRuleLimitRequest rr = new SetRuleLimitRequest();
        rr.ruleName = key;
        rr.limit = value;
        BaseMarsTask t = MarsTaskRegistry.createTask(3303, rr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3061, with the id and the remark passed as given.
     */
    public static int setRemark(long value, String remark, TaskEndListener listener) {
        SetRemarkRequest rr = new SetRemarkRequest();
        rr.id = value;
        rr.remark = remark;
        BaseMarsTask t = MarsTaskRegistry.createTask(3061, rr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3400, carrying a single status int.
     */
    public static int setStatus(int status, TaskEndListener listener) {
        SetStatusRequest sr = new SetStatusRequest();
        sr.status = status;
        BaseMarsTask t = MarsTaskRegistry.createTask(3400, sr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3401, renaming the given device.
     */
    public static int setDeviceName(long deviceId, String name, TaskEndListener listener) {
        SetDeviceNameRequest dr = new SetDeviceNameRequest();
        dr.deviceId = deviceId;
        dr.name = name;
        BaseMarsTask t = MarsTaskRegistry.createTask(3401, dr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3052. The long argument is stored as userId.
     */
    public static int setUserFlag(long flag, TaskEndListener listener) {
        SetUserFlagRequest fr = new SetUserFlagRequest();
        fr.userId = flag;
        BaseMarsTask t = MarsTaskRegistry.createTask(3052, fr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3053 sends an empty request object instead of null.
     */
    public static int clearUserFlag(TaskEndListener listener) {
        ClearUserFlagRequest fr = new ClearUserFlagRequest();
        BaseMarsTask t = MarsTaskRegistry.createTask(3053, fr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 3205. token becomes name and flag becomes level.
     */
    public static int setLevel(String token, int flag, TaskEndListener listener) {
        SetLevelRequest tr = new SetLevelRequest();
        tr.name = token;
        tr.level = flag;
        BaseMarsTask t = MarsTaskRegistry.createTask(3205, tr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2205, with no request body.
     */
    public static int syncNow(TaskEndListener listener) {
        BaseMarsTask task = MarsTaskRegistry.createTask(2205, null);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 7001, with the group name array assigned by reference.
     */
    public static int setGroups(long id, String[] groups, TaskEndListener listener) {
        SetGroupsRequest gr = new SetGroupsRequest();
        gr.userId = id;
        gr.groups = groups;
        BaseMarsTask t = MarsTaskRegistry.createTask(7001, gr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 7002. code becomes the request type.
     */
    public static int setMembers(String gid, String[] members, int code, TaskEndListener listener) {
        SetMembersRequest cr = new SetMembersRequest();
        cr.groupId = gid;
        cr.members = members;
        cr.type = code;
        BaseMarsTask t = MarsTaskRegistry.createTask(7002, cr);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2203, with no request body.
     */
    public static int flushQueue(TaskEndListener listener) {
        BaseMarsTask task = MarsTaskRegistry.createTask(2203, null);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2206, with no request body.
     */
    public static int stopSync(TaskEndListener listener) {
        BaseMarsTask task = MarsTaskRegistry.createTask(2206, null);
        return sendRequest(task, listener);
    }
    
    /**
     * Command 2204, with the task id and the bandwidth passed as given.
     */
    public static int setBandwidth(long taskId, long bandwidth, TaskEndListener listener) {
        SetBandwidthRequest br = new SetBandwidthRequest();
        br.taskId = taskId;
        br.bandwidth = bandwidth;
        BaseMarsTask t = MarsTaskRegistry.createTask(2204, br);
        return sendRequest(t, listener);
    }
    
    /**
     * Command 2207. The token is sent as the password without normalisation.
     */
    public static int setPassword(String token, TaskEndListener listener) {
        SetPasswordRequest msg = new SetPasswordRequest();
        msg.password = token;
        BaseMarsTask task = MarsTaskRegistry.createTask(2207, msg);
        return sendRequest(task, listener);
    }
    
}
