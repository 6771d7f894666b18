package com.dorrobex.timsdk;

/**
 * Constant names are sent to the script side as event names through toString, so renaming a
 * constant changes the event a listener receives.
 */
public enum ListenerType {

	/**
	 * The listener wrappers pass these names as the first argument of resultListener; order here
	 * is not relied on by the shown code.
	 */
	onRecvNewMessage,//收到新消息
	onRecvC2CReadReceipt,//收到 C2C 消息已读回执
	onRecvMessageRevoked,//收到消息撤回事件
	onSyncServerStart,//服务器开始同步服务端最近联系人
	onSyncServerFinish,//服务器完成同步服务端最近联系人
	onSyncServerFailed,//服务器同步失败
	onNewConversation,//会话新增通知
	onConversationChanged,//会话更新通知
	onFriendApplicationListAdded,//好友申请新增通知
	onFriendApplicationListDeleted,//好友申请删除通知
	onFriendApplicationListRead,//好友申请已读通知
	onFriendListAdded,//好友新增通知
	onFriendListDeleted,//好友删除通知
	onBlackListAdd,//黑名单新增通知
	onBlackListDeleted,//黑名单删除通知
	onFriendInfoChanged,//好友信息刷新通知
	onMemberEnter,//某个群组中有新成员加入
	onMemberLeave,//某个群组中有成员主动离开
	onMemberInvited,//某个群组中有新成员被邀请
	onMemberKicked,//某个群组中有成员被踢
	onMemberInfoChanged,//群成员信息被修改
	onGroupCreated,//群被创建
	onGroupDismissed,//某个群被解散
	onGroupRecycled,//某个群被回收
	onGroupInfoChanged,//群信息被修改
	onReceiveJoinApplication,//群有成员申请加入
	onApplicationProcessed,//加群申请已经被群主或管理员处理了
	onGrantAdministrator,//成员被设置为群管理员
	onRevokeAdministrator,//成员被取消群管理员
	onQuitFromGroup,//主动退出群组通知
	onReceiveRESTCustomData,//收到 RESTAPI 下发的自定义系统消息
	onGroupAttributeChanged,//群属性有更新
	onConnecting,//sdk 正在连接到服务器
	onConnectSuccess,//sdk 已经成功连接到服务器
	onConnectFailed,//sdk 连接服务器失败
	onKickedOffline,//用户被踢下线
	onSelfInfoUpdated,//当前用户的 [userFullInfo] 有被修改
	onUserSigExpired,//在线时票据过期
	onReceiveNewInvitation,//收到新的邀请
	onInviteeAccepted,//您邀请的用户接受了邀请
	onInviteeRejected,//您邀请的用户拒绝了邀请
	onInvitationCancelled,//其他已经取消了邀请
	onInvitationTimeout,//邀请超时后，会触发该回调
	/**
	 * Download and send progress in advancedMsgListener use literal names, not these constants.
	 */
	onDownloadProgress,//下载进度
	onMessageSendSucc,//消息发送成功回调
	onMessageSendFail,//消息发送失败回调
	onMessageSendProgress,//消息进度回调
	onRecvC2CTextMessage,//收到 C2C 文本消息
	onRecvC2CCustomMessage,//收到 C2C 自定义(信令)消息
	onRecvGroupTextMessage,//收到群文本消息
	onRecvGroupCustomMessage,//收到群自定义(信令)消息
	onSendMessageProgress,//发送消息的进度回调
	onSetAPPUnreadCount,//设置桌面未读角标
	onTotalUnreadMessageCountChanged,//会话未读总数变更通知
	onRecvMessageReadReceipts,//收到消息已读回执
	onRecvMessageModified,//收到消息修改事件
	onUserStatusChanged,//用户状态变更通知
	onConversationGroupCreated,//创建会话分组成功
	onConversationGroupDeleted,//删除会话分组成功
	onConversationGroupNameChanged,//会话分组名称改变时触发
	onConversationsAddedToGroup,//将会话加入会话分组成功
	onConversationsDeletedFromGroup,//将会话移除分组成功
	onTopicCreated,//创建社区话题回调
	onTopicInfoChanged,//社区话题有更新
	onTopicDeleted,//社区话题被删除
	onLog,//打印SDK的log信息
	onRecvMessageExtensionsChanged,//消息扩展有更新
	onRecvMessageExtensionsDeleted,//消息扩展有删除
	onMessageDownloadProgressCallback,//消息下载进度

}
