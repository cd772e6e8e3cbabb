/*
 * Holds one comment in display-ready form. bindComment fills it from a moments CommentEntity and
 * bindNearbyComment from a NearbyCommentEntity: each copies ids and user fields, turns the body
 * into spans and chooses commentType. commentType takes the values 0 to 3 that the isNormal,
 * isImageType, isReplyType and isImageReplyType checks test. appendReply later changes the same
 * object, adding a reply to entity's children and keeping replyNum, commentType and replyPreview
 * in step. The view holder writes position on each bind.
 */
package app.comment;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dorvolor.api.entity.CommentEntity;
import com.dorvolor.api.entity.discover.NearbyCommentEntity;
import com.dorvolor.api.entity.moments.MediaEntity;
import com.dorvolor.api.entity.moments.MomentMentionEntity;
import com.dorvolor.api.repository.RelationshipRepository;

import app.text.tag.CommentSpans;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CommentVo {
    /**
     * 0 plain, 1 with media, 2 with replies, 3 with media and replies, as resolveType assigns;
     * bindNearbyComment only gives 0 or 1, and appendReply moves 0 to 2 and 1 to 3.
     */
    public int commentType;
    public CommentEntity entity;
    public SpannableStringBuilder content;
    public List<MediaEntity> media;
    public String time;
    public int likeCount;
    /**
     * Total reply count; buildReplyPreview shows it in a summary only when it is above zero.
     */
    public int replyNum;
    public boolean liked;
    public String parentId;
    public SpannableStringBuilder replyPreview;
    /**
     * Null until a bound entity has a mention list; after that, the same map is cleared and
     * refilled on each later bind instead of being replaced.
     */
    public HashMap<String, MomentMentionEntity> mentions;
    public int tag;
    /**
     * Written by CommentViewHolder.bind with the adapter position; the no-argument constructor
     * starts it at -1.
     */
    public int position;
    public String id = "";
    /**
     * momentId, tmmId, userAvatar, userName and uid start empty, and the bind methods put an empty
     * string in place of a null source value, so these stay non-null.
     */
    public String momentId = "";
    public String tmmId = "";
    public String userAvatar = "";
    public String userName = "";
    public String uid = "";
    public boolean showHeader = true;
    public boolean showFooter = true;
    /**
     * Stays UNKNOWN until bindComment sets MOMENTS or bindNearbyComment sets NEARBY.
     */
    public RelationshipRepository.SourceType sourceType = RelationshipRepository.SourceType.UNKNOWN;

    public final boolean isNormal() {
        return this.commentType == 0;
    }

    public final boolean isImageType() {
        return this.commentType == 1;
    }

    public final boolean isReplyType() {
        return this.commentType == 2;
    }

    public final boolean isImageReplyType() {
        return this.commentType == 3;
    }

    /**
     * Null and empty parentId both count as having no parent.
     */
    public final boolean hasParent() {
        return !TextUtils.isEmpty(this.parentId);
    }

    public final boolean isLiked() {
        return this.liked;
    }

    public final SpannableStringBuilder getContent() {
        return this.content;
    }

    public final void setTag(int tag) {
        this.tag = tag;
    }

    public final int getTag() {
        return this.tag;
    }

    public final boolean getShowHeader() {
        return this.showHeader;
    }

    public final boolean getShowFooter() {
        return this.showFooter;
    }

    public final String getId() {
        return this.id;
    }

    public final List<MediaEntity> getMedia() {
        return this.media;
    }

    public final HashMap<String, MomentMentionEntity> getMentions() {
        return this.mentions;
    }

    public final String getMomentId() {
        return this.momentId;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public final void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public final SpannableStringBuilder getReplyPreview() {
        return this.replyPreview;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getReplyNum() {
        return this.replyNum;
    }

    public final RelationshipRepository.SourceType getSourceType() {
        return this.sourceType;
    }

    public final int getLikeCount() {
        return this.likeCount;
    }

    public final String getTime() {
        return this.time;
    }

    public final void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public final void setLiked(boolean liked) {
        this.liked = liked;
    }

    public final String getTmmId() {
        return this.tmmId;
    }

    public final String getUserAvatar() {
        return this.userAvatar;
    }

    public final String getUid() {
        return this.uid;
    }

    public final String getUserName() {
        return this.userName;
    }

    /**
     * Adds commentVo's entity as the newest child of this comment's entity, then updates the reply
     * count and type and rebuilds the preview. Nothing happens if either entity is null.
     */
    public final void appendReply(CommentVo commentVo) {
        int childCount;
        CommentEntity reply = commentVo.entity;
        if (reply != null) {
            CommentEntity parent = this.entity;
            if (parent != null) {
                if (parent.getChildren() == null) {
                    parent.setChildren(new ArrayList<>());
                }
                List<CommentEntity> children = parent.getChildren();
                if (children != null) {
                    // Index 0 puts the new reply first, so buildReplyPreview shows it.
                    children.add(0, reply);
                }
                int currentReplies = this.replyNum;
                // With a count of zero, replyNum is derived from the children minus the two shown
                // in the preview, never below zero: three children give 1, and one or two give 0.
                // A nonzero count just grows by one.
                if (currentReplies == 0) {
                    List<CommentEntity> updatedChildren = parent.getChildren();
                    if (updatedChildren != null) {
                        childCount = updatedChildren.size();
                    } else {
                        childCount = 0;
                    }
                    int remaining = childCount - 2;
                    if (remaining <= 0) {
                        remaining = 0;
                    }
                    this.replyNum = remaining;
                } else {
                    this.replyNum = currentReplies + 1;
                }
                // Gaining a reply turns plain (0) into reply (2) and image (1) into image-reply
                // (3); types 2 and 3 are kept.
                int type = this.commentType;
                if (type == 0) {
                    this.commentType = 2;
                } else if (type == 1) {
                    this.commentType = 3;
                }
                buildReplyPreview(parent);
            }
        }
    }

    /**
     * Children decide first: any children give 2, or 3 if the entity also has resources. Without
     * children, resources give 1 and none give 0. A null list counts as empty. Example: 2 children
     * and 1 resource give 3.
     */
    public final int resolveType(CommentEntity commentEntity) {
        List<CommentEntity> children = commentEntity.getChildren();
        int resourceCount = 0;
        if ((children != null ? children.size() : 0) > 0) {
            List<MediaEntity> resource = commentEntity.getResource();
            if (resource != null) {
                resourceCount = resource.size();
            }
            if (resourceCount > 0) {
                return 3;
            }
            return 2;
        }
        List<MediaEntity> resource = commentEntity.getResource();
        if ((resource != null ? resource.size() : 0) > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Sets every moments field from the entity. Until a bind method runs, content, media and time
     * are null.
     */
    public final void bindComment(CommentEntity commentEntity) {
        this.entity = commentEntity;
        this.commentType = resolveType(commentEntity);
        this.id = commentEntity.getId();
        String entityMomentId = commentEntity.getMomentId();
        String empty = "";
        if (entityMomentId == null) {
            entityMomentId = empty;
        }
        this.momentId = entityMomentId;
        String entityTmmId = commentEntity.getTmmId();
        if (entityTmmId == null) {
            entityTmmId = empty;
        }
        this.tmmId = entityTmmId;
        String entityAvatar = commentEntity.getUserAvatar();
        if (entityAvatar == null) {
            entityAvatar = empty;
        }
        this.userAvatar = entityAvatar;
        String entityUserName = commentEntity.getUserName();
        if (entityUserName == null) {
            entityUserName = empty;
        }
        this.userName = entityUserName;
        String entityUid = commentEntity.getUid();
        if (entityUid != null) {
            empty = entityUid;
        }
        this.uid = empty;
        this.content = CommentSpans.buildTextSpansDefault(CommentSpans.INSTANCE, commentEntity.getBody(), false, false, null, 14, null);
        this.media = commentEntity.getResource();
        this.time = commentEntity.getTime();
        this.likeCount = commentEntity.getAgreeNum();
        this.replyNum = commentEntity.getReplyNum();
        boolean agreed = true;
        // liked is true only when isAgree() is exactly 1; any other value means not liked.
        if (commentEntity.isAgree() != 1) {
            agreed = false;
        }
        this.liked = agreed;
        this.parentId = commentEntity.getParentId();
        // replyNum must already be set here, because buildReplyPreview reads it to choose the
        // summary form.
        buildReplyPreview(commentEntity);
        this.sourceType = RelationshipRepository.SourceType.MOMENTS;
        List<MomentMentionEntity> mentionList = commentEntity.getMentionList();
        // With a null mention list, the map from an earlier bind is kept unchanged.
        if (mentionList != null) {
            HashMap<String, MomentMentionEntity> currentMentions = this.mentions;
            if (currentMentions == null) {
                this.mentions = new HashMap<>();
            } else if (currentMentions != null) {
                currentMentions.clear();
            }
            // Mentions are keyed by "@" followed by the user's uid.
            for (MomentMentionEntity mention : mentionList) {
                HashMap<String, MomentMentionEntity> mentionMap = this.mentions;
                if (mentionMap != null) {
                    mentionMap.put("@" + mention.getUid(), mention);
                }
            }
        }
    }

    /**
     * Only images are checked, so the result is 0 for a null or empty list and 1 otherwise; types
     * 2 and 3 never come from here.
     */
    public final int resolveNearbyType(NearbyCommentEntity nearbyCommentEntity) {
        int imageCount;
        List<MediaEntity> images = nearbyCommentEntity.getImg();
        if (images != null) {
            imageCount = images.size();
        } else {
            imageCount = 0;
        }
        if (imageCount > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds replyPreview from the first one or two children. With a null or empty child list,
     * replyPreview keeps its previous value.
     */
    public final void buildReplyPreview(CommentEntity commentEntity) {
        List<CommentEntity> children = commentEntity.getChildren();
        if (children != null && children.size() > 0) {
            SpannableStringBuilder preview = null;
            // The summary form needs a positive replyNum and at least two children. Example:
            // replyNum 5 with three children gives the first two replies plus "5 replies in total
            // >".
            if (this.replyNum > 0 && children.size() >= 2) {
                CommentSpans spans = CommentSpans.INSTANCE;
                CommentEntity first = (CommentEntity) children.get(0);
                CommentEntity second = (CommentEntity) children.get(1);
                StringBuilder summary = new StringBuilder();
                summary.append(this.replyNum);
                summary.append(" replies in total >");
                preview = spans.buildCommentSpans(first, second, summary.toString());
            } else if (children.size() == 2) {
                preview = CommentSpans.buildCommentSpansDefault(CommentSpans.INSTANCE, (CommentEntity) children.get(0), (CommentEntity) children.get(1), null, 4, null);
            } else {
                preview = CommentSpans.buildCommentSpansDefault(CommentSpans.INSTANCE, (CommentEntity) children.get(0), null, null, 6, null);
            }
            this.replyPreview = preview;
        }
    }

    /**
     * Fills only the fields a nearby comment supplies. entity, parentId, replyNum, replyPreview,
     * mentions, momentId, tmmId and showHeader keep their earlier values, so appendReply and
     * hasParent depend on that earlier state.
     */
    public final void bindNearbyComment(NearbyCommentEntity nearbyCommentEntity) {
        this.commentType = resolveNearbyType(nearbyCommentEntity);
        this.id = nearbyCommentEntity.getId();
        String empty = "";
        String entityAvatar = nearbyCommentEntity.getUserAvatar();
        if (entityAvatar == null) {
            entityAvatar = empty;
        }
        this.userAvatar = entityAvatar;
        String entityUserName = nearbyCommentEntity.getUserName();
        if (entityUserName == null) {
            entityUserName = empty;
        }
        this.userName = entityUserName;
        String entityUid = nearbyCommentEntity.getUid();
        if (entityUid != null) {
            empty = entityUid;
        }
        this.uid = empty;
        this.content = CommentSpans.buildTextSpansDefault(CommentSpans.INSTANCE, nearbyCommentEntity.getContent(), false, false, null, 14, null);
        this.media = nearbyCommentEntity.getImg();
        // The nearby time is in seconds.
        this.time = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(Long.valueOf(nearbyCommentEntity.getITime() * 1000));
        this.likeCount = nearbyCommentEntity.getLikeNum();
        this.liked = nearbyCommentEntity.isLike() == 1;
        // The footer is always hidden for nearby comments.
        this.showFooter = false;
        this.sourceType = RelationshipRepository.SourceType.NEARBY;
    }

    public CommentVo(int position) {
        this.position = position;
    }

    // Default-argument constructor: bit 1 of mask selects the default position -1.
    public CommentVo(int position, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? -1 : position);
    }

    /**
     * Passes mask 1, so position becomes -1, not the 0 that is also passed.
     */
    public CommentVo() {
        this(0, 1, null);
    }
}
