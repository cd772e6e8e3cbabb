/*
 * Turns a server MomentEntity into the display model the moment holders read. fillFromEntity
 * copies ids, author fields, counts and flags, URL-decodes the body into styled text, and
 * classifies the entity into a numeric kind through resolveKind. It also keys mentions by "@" plus
 * tmmId and, when the entity has a reports entity, builds a nested MomentItem from it with
 * forwarded set to true. The constructors make every String field non-null before any fill, and
 * the is* predicates turn kind and flag values into the checks callers branch on.
 */
package app.moments.ui.holder;

import android.text.SpannableStringBuilder;

import com.dorvolor.api.entity.moments.LocationEntity;
import com.dorvolor.api.entity.moments.MediaEntity;
import com.dorvolor.api.entity.moments.MomentEntity;
import com.dorvolor.api.entity.moments.MomentMentionEntity;

import app.text.tag.CommentSpans;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MomentItem {

    /**
     * Nested item filled from the entity's reports entity with forwarded=true; stays null while no
     * filled entity had one, and a later fill without reports leaves the old value in place.
     */
    public MomentItem reports;
    /**
     * Holds "//@" + tmmId + ":" + decoded body of this entity itself, not of the reports entity,
     * when reports is set; otherwise it is an empty builder.
     */
    public SpannableStringBuilder reportContent;
    /**
     * Code from resolveKind: 0, 1, 2 or 3 for ordinary moments, 200 when overdue, and 100, 101,
     * 102, 201 or 202 when a reports entity is present.
     */
    public int kind;
    public int forwardNum;
    public int commentNum;
    public SpannableStringBuilder content;
    public List<MediaEntity> mediaList;
    public boolean highlighted;
    public String extra;
    public boolean enabled;
    public int agreeNum;
    public boolean overdue;
    public boolean deleted;
    public long timestamp;
    public String time;
    public String address;
    public boolean agreed;
    public boolean collected;
    /**
     * Raw value of the entity's isAd(); isAd() treats only 1 as an ad.
     */
    public int adFlag;
    /**
     * Set only by the constructors and setItemType; fillFromEntity leaves it alone, so a filled
     * item keeps -1 from the no-argument constructor.
     */
    public int itemType;
    /**
     * Created on the first fill whose entity has a mention list; null until then.
     */
    public HashMap<String, MomentMentionEntity> mentions;
    public String id;
    public String userId;
    public String userName;
    public String userAvatar;

    /**
     * Default-argument entry: when bit value 2 is set in mask, the passed forwarded flag is
     * replaced by false before the real fill runs.
     */
    public static void fillFromEntity$default(MomentItem momentItem, MomentEntity momentEntity, boolean forwarded, int mask, Object marker) {
        if ((mask & 2) != 0) {
            forwarded = false;
        }
        momentItem.fillFromEntity(momentEntity, forwarded);
    }

    /**
     * Passes mask 1, so itemType becomes -1 rather than 0.
     */
    public MomentItem() {
        this(0, 1, null);
    }

    /**
     * Only the String fields, itemType and enabled get values here; content, reportContent,
     * mediaList, mentions and reports stay null until fillFromEntity runs.
     */
    public MomentItem(int itemType) {
        String str = "";
        this.userId = str;
        this.userName = str;
        this.userAvatar = str;
        this.time = str;
        this.address = str;
        this.itemType = itemType;
        this.id = str;
        this.enabled = true;
        this.extra = str;
    }

    public final boolean isCollected() {
        return this.collected;
    }

    public final boolean isDeleted() {
        return this.deleted;
    }

    public final boolean isOverdue() {
        return this.overdue;
    }

    public final boolean isAgreed() {
        return this.agreed;
    }

    /**
     * Matches the kinds resolveKind gives to type 1 non-ad moments and type 2 moments that have at
     * least one resource.
     */
    public final boolean isKindOneOrTwo() {
        int kind = this.kind;
        return kind == 1 || kind == 2;
    }

    public final boolean isKindThree() {
        return this.kind == 3;
    }

    public final boolean isKindOverdue() {
        return this.kind == 200;
    }

    public final boolean isKindDeletedReport() {
        return this.kind == 202;
    }

    public final boolean isKindOverdueReport() {
        return this.kind == 201;
    }

    /**
     * 101, 102 and 100 come from a reports entity whose type is 1, 2 and 3 respectively.
     */
    public final boolean isKindReportOne() {
        return this.kind == 101;
    }

    public final boolean isKindReportThree() {
        return this.kind == 100;
    }

    public final boolean isKindReportTwo() {
        return this.kind == 102;
    }

    public final boolean isKindOne() {
        return this.kind == 1;
    }

    public final boolean isKindZero() {
        return this.kind == 0;
    }

    public final boolean isKindTwo() {
        return this.kind == 2;
    }

    public final boolean isHighlighted() {
        return this.highlighted;
    }

    public final void setCollected(boolean collected) {
        this.collected = collected;
    }

    public final void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public final void setForwardNum(int forwardNum) {
        this.forwardNum = forwardNum;
    }

    public final void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public final void setAgreeNum(int agreeNum) {
        this.agreeNum = agreeNum;
    }

    public final void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Overwrites this item from a non-null entity, so one instance can be refilled. When forwarded
     * is true the body is prefixed with "@" + getDorvoLorId() + ":" and location text is passed to
     * the span builder; otherwise no location text is passed.
     */
    public final void fillFromEntity(MomentEntity momentEntity, boolean forwarded) {
        this.adFlag = momentEntity.isAd();
        momentEntity.getAdType();
        momentEntity.getAdLink();
        this.id = momentEntity.getId();
        this.kind = resolveKind(momentEntity);
        // Location text reaches the content spans only for forwarded entities that report a
        // location; in all other cases the span builder gets an empty address.
        boolean containsLocation = forwarded ? momentEntity.containsLocation() : false;
        String defaultText = "";
        String locationAddress;
        if (containsLocation) {
            LocationEntity location = momentEntity.getLocation();
            String locationText;
            // Both a missing location and a location with a null address fall back to the empty
            // string.
            if (location == null || (locationText = location.getAddress()) == null) {
                locationAddress = "";
            } else {
                locationAddress = locationText;
            }
        } else {
            locationAddress = "";
        }
        String momentContent;
        if (forwarded) {
            // URLDecoder turns "%20" and "+" into spaces, so body "hi%20there" with id "abc" gives
            // "@abc:hi there". Any exception, such as a malformed escape, falls back to the raw
            // body.
            try {
                momentContent = "@" + momentEntity.getDorvoLorId() + ":" + URLDecoder.decode(momentEntity.getBody(), "UTF-8");
            } catch (Exception unused) {
                momentContent = "@" + momentEntity.getDorvoLorId() + ":" + momentEntity.getBody();
            }
        } else {
            try {
                momentContent = URLDecoder.decode(momentEntity.getBody(), "UTF-8");
            } catch (Exception unused2) {
                momentContent = momentEntity.getBody();
            }
        }
        // The video and location flags passed here are what make the span builder add its extra
        // markers to the text.
        this.content = CommentSpans.INSTANCE.buildTextSpans(momentContent, momentEntity.containsVideo(), containsLocation, locationAddress);
        this.mediaList = momentEntity.getResource();
        String entityUserId = momentEntity.getUserId();
        // Null author strings are stored as "" so views never receive null.
        this.userId = entityUserId == null ? "" : entityUserId;
        String entityUserName = momentEntity.getUserName();
        this.userName = entityUserName == null ? "" : entityUserName;
        String entityUserAvatar = momentEntity.getUserAvatar();
        this.userAvatar = entityUserAvatar == null ? "" : entityUserAvatar;
        this.timestamp = momentEntity.getITime();
        String entityTime = momentEntity.getTime();
        this.time = entityTime == null ? "" : entityTime;
        // Only the value 1 counts as overdue; any positive delete time marks the item deleted.
        this.overdue = momentEntity.isOverDue() == 1;
        this.deleted = momentEntity.getDeleteTime() > 0;
        LocationEntity location2 = momentEntity.getLocation();
        // Lat and lon must parse as doubles, because Double.parseDouble throws otherwise and
        // fillFromEntity stops here with counts, flags, mentions and reports still holding older
        // values. The address is stored as returned and can be null, unlike the empty-string
        // fallback used above.
        if (location2 != null) {
            Double.parseDouble(location2.getLat());
            Double.parseDouble(location2.getLon());
            this.address = location2.getAddress();
        }
        this.agreeNum = momentEntity.getAgreeNum();
        this.commentNum = momentEntity.getCommentNum();
        this.forwardNum = momentEntity.getTransNum();
        this.agreed = momentEntity.isAgree() == 1;
        this.collected = momentEntity.isCollect() == 1;
        // This decode has no fallback: a malformed escape in the body propagates out of
        // fillFromEntity, and the checked UnsupportedEncodingException is passed through rethrow
        // without being wrapped.
        if (momentEntity.getReports() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("//@");
            sb.append(momentEntity.getTmmId());
            sb.append(':');
            try {
                sb.append(URLDecoder.decode(momentEntity.getBody(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw rethrow(e);
            }
            this.reportContent = CommentSpans.buildTextSpansDefault(CommentSpans.INSTANCE, sb.toString(), false, false, null, 14, null);
        } else {
            this.reportContent = new SpannableStringBuilder(defaultText);
        }
        // When the entity has no mention list, the previous map and its entries are kept
        // unchanged.
        List<MomentMentionEntity> mentionList = momentEntity.getMentionList();
        if (mentionList != null) {
            HashMap<String, MomentMentionEntity> map = this.mentions;
            // The map is created on first use and cleared on later fills, so entries from an
            // earlier entity do not mix in.
            if (map == null) {
                this.mentions = new HashMap<>();
            } else if (map != null) {
                map.clear();
            }
            // Keys are "@" + tmmId; a later mention with the same tmmId replaces an earlier one.
            for (MomentMentionEntity momentMentionEntity : mentionList) {
                HashMap<String, MomentMentionEntity> map2 = this.mentions;
                if (map2 != null) {
                    map2.put("@" + momentMentionEntity.getTmmId(), momentMentionEntity);
                }
            }
            // Forwarded entities add their own author as a mention under "@" + tmmId, with null
            // fields replaced by "". This only happens when a mention list exists, and it
            // overwrites any listed mention with the same key.
            if (forwarded) {
                HashMap<String, MomentMentionEntity> map3 = this.mentions;
                if (map3 != null) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append('@');
                    sb2.append(momentEntity.getTmmId());
                    String mentionUserId = momentEntity.getUserId();
                    String mentionTmmId = momentEntity.getTmmId();
                    String mentionUserName = momentEntity.getUserName();
                    String mentionUserAvatar = momentEntity.getUserAvatar();
                    map3.put(sb2.toString(), new MomentMentionEntity(
                            mentionUserId == null ? "" : mentionUserId,
                            mentionTmmId == null ? "" : mentionTmmId,
                            mentionUserName == null ? "" : mentionUserName,
                            mentionUserAvatar != null ? mentionUserAvatar : defaultText));
                }
            }
        }
        // The recursion goes one level per nested reports entity, and each nested item is filled
        // as forwarded, so its content also gets the "@" prefix.
        MomentEntity reports = momentEntity.getReports();
        if (reports != null) {
            MomentItem momentItem = new MomentItem(0, 1, null);
            momentItem.fillFromEntity(reports, true);
            this.reports = momentItem;
        }
    }

    /**
     * Plain decimal text of the count, for example 12 becomes "12", with no abbreviation.
     */
    public final String getCommentNumText() {
        return String.valueOf(this.commentNum);
    }

    public final int getCommentNum() {
        return this.commentNum;
    }

    public final SpannableStringBuilder getContent() {
        return this.content;
    }

    public final MomentItem getReports() {
        return this.reports;
    }

    public final SpannableStringBuilder getReportContent() {
        return this.reportContent;
    }

    public final int getForwardNum() {
        return this.forwardNum;
    }

    public final String getForwardNumText() {
        return String.valueOf(this.forwardNum);
    }

    public final String getId() {
        return this.id;
    }

    public final int getAgreeNum() {
        return this.agreeNum;
    }

    public final String getAgreeNumText() {
        return String.valueOf(this.agreeNum);
    }

    public final String getAddress() {
        return this.address;
    }

    public final List<MediaEntity> getMediaList() {
        return this.mediaList;
    }

    public final HashMap<String, MomentMentionEntity> getMentions() {
        return this.mentions;
    }

    public final int getItemType() {
        return this.itemType;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getTime() {
        return this.time;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final int getKind() {
        return this.kind;
    }

    public final String getUserAvatar() {
        return this.userAvatar;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getUserName() {
        return this.userName;
    }

    /**
     * Checks run in a fixed order, and the first match wins. With a reports entity present:
     * overdue gives 201, else a positive delete time gives 202, else its type maps 1→101, 2→102,
     * 3→100, and anything else, including null, gives 0. Without reports: overdue gives 200, a
     * type 2 with non-empty resources gives 2, a type 1 with non-empty resources gives 3 if isAd
     * is 1 and 1 otherwise, and every other case gives 0. For example, a type 1 ad with two media
     * items returns 3.
     */
    public final int resolveKind(MomentEntity momentEntity) {
        List<MediaEntity> resource2;
        MomentEntity reports = momentEntity.getReports();
        if (reports != null) {
            MomentEntity reports2 = momentEntity.getReports();
            if (reports2 != null && reports2.isOverDue() == 1) {
                return 201;
            }
            MomentEntity reports3 = momentEntity.getReports();
            if ((reports3 != null ? reports3.getDeleteTime() : 0L) > 0) {
                return 202;
            }
            MomentEntity reports4 = momentEntity.getReports();
            Integer type2 = reports4 != null ? reports4.getType() : null;
            // getType() on the reports entity is an Integer here, so a null type falls through to
            // 0.
            return (type2 != null && 1 == type2.intValue()) ? 101 : (type2 != null && 2 == type2.intValue()) ? 102 : (type2 != null && 3 == type2.intValue()) ? 100 : 0;
        }
        if (momentEntity.isOverDue() == 1) {
            return 200;
        }
        int type3 = momentEntity.getType();
        if (type3 != 1) {
            // Type 2 needs a non-null, non-empty resource list to get kind 2; every other type
            // except 1 gets 0.
            return (type3 == 2 && (resource2 = momentEntity.getResource()) != null && (resource2.isEmpty() ^ true)) ? 2 : 0;
        }
        List<MediaEntity> resource3 = momentEntity.getResource();
        if (resource3 == null || !(!resource3.isEmpty())) {
            return 0;
        }
        return momentEntity.isAd() == 1 ? 3 : 1;
    }

    /**
     * Bit value 1 in mask replaces the given itemType with -1; the marker is not read.
     */
    public MomentItem(int itemType, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? -1 : itemType);
    }

    public final boolean isAd() {
        return this.adFlag == 1;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
