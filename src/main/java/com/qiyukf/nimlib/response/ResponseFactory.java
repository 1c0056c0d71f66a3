/*
 * Builds the table that maps each response packet class to the handler object that processes it,
 * by calling the inherited add method once per type. register schedules registerHandlers on the
 * packet dispatcher's executor, so the table is filled whenever that executor runs the task, and a
 * caller cannot assume the mappings exist once register returns. Built-in handlers are added
 * first, then any handlers the plugin registry supplies, then a last group of built-ins, ending
 * with a log line. Several response types share one handler instance, so whatever state such a
 * handler holds is common to all of its types.
 */
package com.qiyukf.nimlib.response;

import com.qiyukf.nimlib.core.packet.message.MessageTransferResponse;
import com.qiyukf.nimlib.core.packet.message.SuperTeamMsgAckResponse;
import com.qiyukf.nimlib.core.packet.superteam.ImageAttachNotifyResponse;
import com.qiyukf.nimlib.core.packet.superteam.SuperTeamSessionAckResponse;
import com.qiyukf.nimlib.core.packet.superteam.SuperTeamSessionDeleteResponse;
import com.qiyukf.nimlib.core.packet.superteam.VideoAttachNotifyResponse;
import com.qiyukf.nimlib.core.packet.superteam.VideoAttachResponse;
import com.qiyukf.nimlib.core.response.message.MessageTransferHandler;
import com.qiyukf.nimlib.core.response.superteam.CreateSuperTeamHandler;
import com.qiyukf.nimlib.core.response.superteam.DeleteSuperTeamHandler;
import com.qiyukf.nimlib.core.response.superteam.SendSuperTeamMessageHandler;
import com.qiyukf.nimlib.core.response.superteam.SendSuperTeamMsgAckHandler;
import com.qiyukf.nimlib.core.response.superteam.VirtualSuperHandler;

import java.util.Map;

/**
 * Inherits add from HandlerRegistry; this class only decides which handler goes with which
 * response type and on which executor the registration runs.
 */
final class ResponseFactory extends HandlerRegistry {

    /**
     * Only queues the task; the add calls run when the dispatcher's executor gets to it, so
     * handlers are not guaranteed to be registered when this method returns.
     */
    @Override
    public final void register() {
        com.qiyukf.nimlib.core.PacketDispatcher.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                // ResponseFactory.this is needed here because inside the anonymous Runnable a bare
                // this would refer to the Runnable, not to the factory being filled.
                registerHandlers(ResponseFactory.this);
            }
        });
    }

    /**
     * Lazy holder: instance is created when Holder is first accessed, and JVM class initialization
     * makes that creation happen once even if several threads reach it together.
     */
    public static final class Holder {

        /**
         * The ResponseFactory constructor adds nothing, so this instance still needs register or
         * registerHandlers before it maps any type.
         */
        static ResponseFactory instance = new ResponseFactory();
    }

    /**
     * Public and empty, so instances besides Holder.instance can be built; each one gets handlers
     * only through registerHandlers.
     */
    public ResponseFactory() {
    }

    /**
     * Static and parameterised so the same sequence can fill any ResponseFactory; register passes
     * its own instance through here on the executor. The calls run strictly in source order, and
     * if any of them throws, including a failing cast in the plugin loop, every later add and the
     * final log line are skipped.
     */
    public static void registerHandlers(ResponseFactory factory) {
        // The push login, logout and kick handlers each get their own instance built with false;
        // what that flag switches is decided inside those handler classes.
        factory.add(com.qiyukf.nimlib.push.link.packet.PushLoginResponse.class, new com.qiyukf.nimlib.push.link.handler.PushLoginHandler(false));
        factory.add(com.qiyukf.nimlib.core.packet.event.EventPublishResponse.class, new com.qiyukf.nimlib.core.response.event.EventPublishHandler());
        factory.add(com.qiyukf.nimlib.core.packet.event.EventSubscribeResponse.class, new com.qiyukf.nimlib.core.response.event.EventSubscribeHandler());
        factory.add(com.qiyukf.nimlib.core.packet.config.ConfigResponse.class, new com.qiyukf.nimlib.core.response.config.ConfigHandler());
        factory.add(com.qiyukf.nimlib.push.link.packet.PushLogoutResponse.class, new com.qiyukf.nimlib.push.link.handler.PushLogoutHandler(false));
        factory.add(com.qiyukf.nimlib.push.link.packet.PushKickResponse.class, new com.qiyukf.nimlib.push.link.handler.PushKickHandler(false));


        // Superteam sync and query responses each get a dedicated handler instance, unlike the
        // shared-instance groups that follow.
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamSyncResponse.class, new com.qiyukf.nimlib.core.response.superteam.SuperTeamSyncHandler());
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamQueryResponse.class, new com.qiyukf.nimlib.core.response.superteam.SuperTeamQueryHandler());

        // One TeamHandler object receives all six team types (info, member, apply, leave, dismiss,
        // invite).
        com.qiyukf.nimlib.core.response.team.TeamHandler teamHandler = new com.qiyukf.nimlib.core.response.team.TeamHandler();
        factory.add(com.qiyukf.nimlib.core.packet.team.TeamInfoResponse.class, teamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.team.TeamMemberResponse.class, teamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.team.TeamApplyResponse.class, teamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.team.TeamLeaveResponse.class, teamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.team.TeamDismissResponse.class, teamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.team.TeamInviteResponse.class, teamHandler);

        // One instance covers the event-package creation response and the three superteam-package
        // creation responses, so all four types reach the same object.
        CreateSuperTeamHandler createSuperTeamHandler = new CreateSuperTeamHandler();
        factory.add(com.qiyukf.nimlib.core.packet.event.CreateSuperTeamEventResponse.class, createSuperTeamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamCreateResponse.class, createSuperTeamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamCreateAckResponse.class, createSuperTeamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamCreateNotifyResponse.class, createSuperTeamHandler);

        // Virtual-super responses from the superteam and message packages share this instance.
        VirtualSuperHandler virtualSuperHandler = new VirtualSuperHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.VirtualSuperResponse.class, virtualSuperHandler);
        factory.add(com.qiyukf.nimlib.core.packet.message.VirtualSuperMessageResponse.class, virtualSuperHandler);

        // Delete has a single response type; the local variable only names the instance before
        // adding it.
        DeleteSuperTeamHandler deleteSuperTeamHandler = new DeleteSuperTeamHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamDeleteResponse.class, deleteSuperTeamHandler);

        // Superteam message responses come from both the superteam and the event packages and
        // share this handler.
        SendSuperTeamMessageHandler sendSuperTeamMessageHandler = new SendSuperTeamMessageHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamMessageResponse.class, sendSuperTeamMessageHandler);
        factory.add(com.qiyukf.nimlib.core.packet.event.SuperTeamMessageEventResponse.class, sendSuperTeamMessageHandler);

        // Superteam message acks get their own handler, while the plain message ack types just
        // below get null.
        SendSuperTeamMsgAckHandler sendSuperTeamMsgAckHandler = new SendSuperTeamMsgAckHandler();
        factory.add(SuperTeamMsgAckResponse.class, sendSuperTeamMsgAckHandler);


        // These ack types are added with a null handler: the type is made known to the registry
        // without any handler object. The same pattern is used for sync-done, read ack, common
        // ack, both heartbeats, link state and ModulePacket.
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageAckResponse.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageSendAckResponse.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageNotifyAckResponse.class, null);

        // One audio handler receives both the superteam attach response and the event-package
        // result response.
        com.qiyukf.nimlib.core.response.superteam.AudioResultHandler audioResultHandler = new com.qiyukf.nimlib.core.response.superteam.AudioResultHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.AudioAttachResponse.class, audioResultHandler);
        factory.add(com.qiyukf.nimlib.core.packet.event.AudioResultResponse.class, audioResultHandler);

        // Image attach, update and notify responses share one handler; the next block repeats the
        // same three-way split for video.
        com.qiyukf.nimlib.core.response.superteam.ImageAttachResultHandler imageAttachResultHandler = new com.qiyukf.nimlib.core.response.superteam.ImageAttachResultHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.ImageAttachResponse.class, imageAttachResultHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.ImageAttachUpdateResponse.class, imageAttachResultHandler);
        factory.add(ImageAttachNotifyResponse.class, imageAttachResultHandler);

        // Mirrors the image block: attach, update and notify all go to one video handler instance.
        com.qiyukf.nimlib.core.response.superteam.VideoAttachResultHandler videoAttachResultHandler = new com.qiyukf.nimlib.core.response.superteam.VideoAttachResultHandler();
        factory.add(VideoAttachResponse.class, videoAttachResultHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.VideoAttachUpdateResponse.class, videoAttachResultHandler);
        factory.add(VideoAttachNotifyResponse.class, videoAttachResultHandler);

        // Send, transfer, roaming, offline and history responses each get a separate handler
        // instance.
        factory.add(com.qiyukf.nimlib.core.packet.message.SendMessageResponse.class, new com.qiyukf.nimlib.core.response.message.SendMessageHandler());
        factory.add(MessageTransferResponse.class, new MessageTransferHandler());
        factory.add(com.qiyukf.nimlib.core.packet.message.RoamingMessageResponse.class, new com.qiyukf.nimlib.core.response.message.RoamingMessageHandler());
        factory.add(com.qiyukf.nimlib.core.packet.message.OfflineMessageResponse.class, new com.qiyukf.nimlib.core.response.message.OfflineMessageHandler());
        // The notification query response and its ack share one handler.
        com.qiyukf.nimlib.core.response.message.QueryNotificationHandler queryNotificationHandler = new com.qiyukf.nimlib.core.response.message.QueryNotificationHandler();
        factory.add(com.qiyukf.nimlib.core.packet.message.NotificationQueryResponse.class, queryNotificationHandler);
        factory.add(com.qiyukf.nimlib.core.packet.message.NotificationQueryAckResponse.class, queryNotificationHandler);
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageSyncDoneResponse.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageHistoryResponse.class, new com.qiyukf.nimlib.core.response.message.MessageHistoryHandler());


        // Read acks get no handler, while delete, pin, update, session ack and receipt responses
        // each get their own.
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageReadAckResponse.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageDeleteResponse.class, new com.qiyukf.nimlib.core.response.message.MessageDeleteHandler());
        // Both the revoke response and the revoke notification go to this one instance.
        com.qiyukf.nimlib.core.response.message.RevokeMessageHandler revokeMessageHandler = new com.qiyukf.nimlib.core.response.message.RevokeMessageHandler();
        factory.add(com.qiyukf.nimlib.core.packet.message.RevokeMessageResponse.class, revokeMessageHandler);
        factory.add(com.qiyukf.nimlib.core.packet.message.RevokeMessageNotifyResponse.class, revokeMessageHandler);
        factory.add(com.qiyukf.nimlib.core.packet.message.MessagePinResponse.class, new com.qiyukf.nimlib.core.response.message.MessagePinHandler());
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageUpdateResponse.class, new com.qiyukf.nimlib.core.response.message.MessageUpdateHandler());
        factory.add(com.qiyukf.nimlib.core.packet.message.SessionAckResponse.class, new com.qiyukf.nimlib.core.response.message.SessionAckHandler());
        factory.add(com.qiyukf.nimlib.core.packet.message.MessageReceiptResponse.class, new com.qiyukf.nimlib.core.response.message.MessageReceiptHandler());


        factory.add(com.qiyukf.nimlib.core.packet.message.MessageSearchResponse.class, new com.qiyukf.nimlib.core.response.message.MessageSearchHandler());
        // Push responses from the superteam package and their notifications from the message
        // package share this handler.
        com.qiyukf.nimlib.core.response.superteam.PmVirtualPushHandler pmVirtualPushHandler = new com.qiyukf.nimlib.core.response.superteam.PmVirtualPushHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.PmVirtualPushResponse.class, pmVirtualPushHandler);
        factory.add(com.qiyukf.nimlib.core.packet.message.PmVirtualPushNotifyResponse.class, pmVirtualPushHandler);


        // Server time, upload token, auth token, kick out and config sync each get a handler;
        // common ack and heartbeat are added with null.
        factory.add(com.qiyukf.nimlib.core.packet.common.ServerTimeResponse.class, new com.qiyukf.nimlib.core.response.common.ServerTimeHandler());
        factory.add(com.qiyukf.nimlib.core.packet.common.CommonAckResponse.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.common.UploadTokenResponse.class, new com.qiyukf.nimlib.core.response.common.UploadTokenHandler());
        factory.add(com.qiyukf.nimlib.core.packet.common.AuthTokenResponse.class, new com.qiyukf.nimlib.core.response.common.AuthTokenHandler());
        factory.add(com.qiyukf.nimlib.core.packet.common.KickOutResponse.class, new com.qiyukf.nimlib.core.response.common.KickOutHandler());
        factory.add(com.qiyukf.nimlib.core.packet.common.HeartbeatResponse.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.common.ConfigSyncResponse.class, new com.qiyukf.nimlib.core.response.common.ConfigSyncHandler());

        // Four client-custom types share one handler, whereas custom notifications get a separate
        // instance.
        com.qiyukf.nimlib.core.response.custom.ClientCustomHandler clientCustomHandler = new com.qiyukf.nimlib.core.response.custom.ClientCustomHandler();
        factory.add(com.qiyukf.nimlib.core.packet.custom.ClientCustomResponse.class, clientCustomHandler);
        factory.add(com.qiyukf.nimlib.core.packet.custom.ClientCustomAckResponse.class, clientCustomHandler);
        factory.add(com.qiyukf.nimlib.core.packet.custom.ClientCustomQueryResponse.class, clientCustomHandler);
        factory.add(com.qiyukf.nimlib.core.packet.custom.ClientCustomSyncResponse.class, clientCustomHandler);
        factory.add(com.qiyukf.nimlib.core.packet.custom.CustomNotificationResponse.class, new com.qiyukf.nimlib.core.response.custom.CustomNotificationHandler());

        // Besides login and login ack, chat room kick and logout responses are also routed to the
        // login handler.
        com.qiyukf.nimlib.core.response.chatroom.ChatRoomLoginHandler chatRoomLoginHandler = new com.qiyukf.nimlib.core.response.chatroom.ChatRoomLoginHandler();
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomLoginResponse.class, chatRoomLoginHandler);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomLoginAckResponse.class, chatRoomLoginHandler);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomKickResponse.class, chatRoomLoginHandler);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomLogoutResponse.class, chatRoomLoginHandler);


        // One exporter instance takes six chat room export types plus two from the event package,
        // eight in all.
        com.qiyukf.nimlib.core.response.chatroom.ChatRoomExporter chatRoomExporter = new com.qiyukf.nimlib.core.response.chatroom.ChatRoomExporter();
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomExportDataResponse.class, chatRoomExporter);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomMemberExportResponse.class, chatRoomExporter);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomMessageExportResponse.class, chatRoomExporter);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomInfoExportResponse.class, chatRoomExporter);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomTagExportResponse.class, chatRoomExporter);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomHistoryExportResponse.class, chatRoomExporter);
        factory.add(com.qiyukf.nimlib.core.packet.event.ChatRoomExportNotifyResponse.class, chatRoomExporter);
        factory.add(com.qiyukf.nimlib.core.packet.event.ChatRoomExportResponse.class, chatRoomExporter);


        // Push heartbeat and link state are added with null handlers; event notify, logout, chat
        // room enter, upload log and common setting each get a fresh instance.
        factory.add(com.qiyukf.nimlib.push.link.packet.PushHeartbeatResponse.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.link.LinkStateResponse.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.event.EventNotifyResponse.class, new com.qiyukf.nimlib.core.response.notify.EventNotifyHandler());
        factory.add(com.qiyukf.nimlib.core.packet.common.LogoutResponse.class, new com.qiyukf.nimlib.core.response.common.LogoutHandler());
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomEnterResponse.class, new com.qiyukf.nimlib.core.response.chatroom.ChatRoomEnterHandler());
        factory.add(com.qiyukf.nimlib.core.packet.common.UploadLogResponse.class, new com.qiyukf.nimlib.core.response.common.UploadLogHandler());
        factory.add(com.qiyukf.nimlib.core.packet.common.CommonSettingResponse.class, new com.qiyukf.nimlib.core.response.common.CommonSettingHandler());

        // handlers contributed by plugins
        for (Map.Entry entry : com.qiyukf.nimlib.plugin.PluginRegistry.getInstance().getResponseHandlers().entrySet()) {
            // The plugin map is iterated raw, so every key is cast to Class and every value to
            // BaseResponder; an entry of another type throws ClassCastException here and stops the
            // rest of registration. Plugin handlers are added after all the built-ins above and
            // before those below.
            factory.add((Class) entry.getKey(), (BaseResponder) entry.getValue());
        }
        // Registrations after the plugin loop; ModulePacket is added with a null handler like the
        // ack types.
        factory.add(com.qiyukf.nimlib.module.packet.ModulePacket.class, null);
        factory.add(com.qiyukf.nimlib.core.packet.chatroom.ChatRoomQueueResponse.class, new com.qiyukf.nimlib.core.response.chatroom.ChatRoomQueueHandler());
        factory.add(com.qiyukf.nimlib.core.packet.common.DeviceInfoResponse.class, new com.qiyukf.nimlib.core.response.common.DeviceInfoHandler());

        // Five superteam session types, including ack and delete, share this handler.
        com.qiyukf.nimlib.core.response.superteam.SuperteamSessionHandler superteamSessionHandler = new com.qiyukf.nimlib.core.response.superteam.SuperteamSessionHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamSessionResponse.class, superteamSessionHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamSessionUpdateResponse.class, superteamSessionHandler);
        factory.add(SuperTeamSessionAckResponse.class, superteamSessionHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamSessionSyncResponse.class, superteamSessionHandler);
        factory.add(SuperTeamSessionDeleteResponse.class, superteamSessionHandler);

        // Broadcast responses and their notifications share one instance.
        com.qiyukf.nimlib.core.response.broadcast.BroadcastHandler broadcastHandler = new com.qiyukf.nimlib.core.response.broadcast.BroadcastHandler();
        factory.add(com.qiyukf.nimlib.core.packet.broadcast.BroadcastResponse.class, broadcastHandler);
        factory.add(com.qiyukf.nimlib.core.packet.broadcast.BroadcastNotifyResponse.class, broadcastHandler);

        // Info, update, leave and dismiss superteam responses plus the event-package superteam
        // event go to one handler.
        com.qiyukf.nimlib.core.response.superteam.SuperteamHandler superteamHandler = new com.qiyukf.nimlib.core.response.superteam.SuperteamHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamInfoResponse.class, superteamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamUpdateResponse.class, superteamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.event.SuperteamEventResponse.class, superteamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamLeaveResponse.class, superteamHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamDismissResponse.class, superteamHandler);

        // Combined image-video attach responses and video thumbnail responses share a handler
        // distinct from the separate image and video ones above.
        com.qiyukf.nimlib.core.response.superteam.ImageVideoAttachResultHandler imageVideoAttachResultHandler = new com.qiyukf.nimlib.core.response.superteam.ImageVideoAttachResultHandler();
        factory.add(com.qiyukf.nimlib.core.packet.superteam.ImageVideoAttachResponse.class, imageVideoAttachResultHandler);
        factory.add(com.qiyukf.nimlib.core.packet.superteam.VideoThumbResponse.class, imageVideoAttachResultHandler);

        // User-package types are grouped by handler: info (2 types), result (5), other client (4),
        // blacklist (7) and login settings (3), each group sharing one instance.
        com.qiyukf.nimlib.core.response.user.UserInfoHandler userInfoHandler = new com.qiyukf.nimlib.core.response.user.UserInfoHandler();
        factory.add(com.qiyukf.nimlib.core.packet.user.UserInfoResponse.class, userInfoHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.UserInfoUpdateResponse.class, userInfoHandler);
        com.qiyukf.nimlib.core.response.user.UserResultHandler userResultHandler = new com.qiyukf.nimlib.core.response.user.UserResultHandler();
        factory.add(com.qiyukf.nimlib.core.packet.user.UserResultResponse.class, userResultHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.UserResultNotifyResponse.class, userResultHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.UserResultUpdateResponse.class, userResultHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.UserResultQueryResponse.class, userResultHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.UserResultSyncResponse.class, userResultHandler);
        com.qiyukf.nimlib.core.response.user.OtherClientHandler otherClientHandler = new com.qiyukf.nimlib.core.response.user.OtherClientHandler();
        factory.add(com.qiyukf.nimlib.core.packet.user.OtherClientResponse.class, otherClientHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.OtherClientLoginResponse.class, otherClientHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.OtherClientLogoutResponse.class, otherClientHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.OtherClientKickResponse.class, otherClientHandler);
        // The blacklist handler also receives the three mute-list types, mixed in with the four
        // blacklist types.
        com.qiyukf.nimlib.core.response.user.BlackListHandler blackListHandler = new com.qiyukf.nimlib.core.response.user.BlackListHandler();
        factory.add(com.qiyukf.nimlib.core.packet.user.BlackListResponse.class, blackListHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.MuteListSyncResponse.class, blackListHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.BlackListRemoveResponse.class, blackListHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.BlackListAddResponse.class, blackListHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.BlackListSyncResponse.class, blackListHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.MuteListUpdateResponse.class, blackListHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.MuteListResponse.class, blackListHandler);
        com.qiyukf.nimlib.core.response.user.LoginSettingsHandler loginSettingsHandler = new com.qiyukf.nimlib.core.response.user.LoginSettingsHandler();
        factory.add(com.qiyukf.nimlib.core.packet.user.LoginSettingsResponse.class, loginSettingsHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.LoginSettingsUpdateResponse.class, loginSettingsHandler);
        factory.add(com.qiyukf.nimlib.core.packet.user.LoginSettingsSyncResponse.class, loginSettingsHandler);

        // Unsubscribe is registered here, apart from publish and subscribe, which were added near
        // the start.
        factory.add(com.qiyukf.nimlib.core.packet.event.EventUnsubscribeResponse.class, new com.qiyukf.nimlib.core.response.event.EventUnsubscribeHandler());

        // Superteam mute and member responses each get their own handler.
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamMuteResponse.class, new com.qiyukf.nimlib.core.response.superteam.SuperTeamMuteHandler());
        factory.add(com.qiyukf.nimlib.core.packet.superteam.SuperTeamMemberResponse.class, new com.qiyukf.nimlib.core.response.superteam.SuperTeamMemberHandler());

        // Logged only after every add above, including plugin entries, has returned without
        // throwing.
        com.qiyukf.nimlib.log.writer.ui.UiLog.info("ResponseFactoryUI register handlers done");
    }

}
