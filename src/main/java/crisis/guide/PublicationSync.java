/*
 * Imports a crisis guide publication from an XML file into a ContentStore and turns the numeric
 * result into a user-facing message. parsePublicationXml reads the header of the first Pub element
 * and then every CGPublication element. Events, report specs and contacts are saved as soon as
 * they are met, and each publication row and its dependencies are saved after its children.
 * Embedded Base64 images pass through scaleImageBase64, and each event's contact maps pass through
 * serializeList. Before a parse, the shared singleton's target must hold the ContentStore. A parse
 * that ends with code 1 or 8 closes that store and sets target back to null, and the returned code
 * is the one statusMessage describes.
 */
package crisis.guide;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.banner.ContentStore;
import app.banner.DomHelper;
import app.ui.PublicationRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Holds the app lock (kind 5, getInstance().target) and imports publication XML into the
 * ContentStore given as target (parsePublicationXml).
 */
public final class PublicationSync {
    /**
     * Shared object that getInstance creates on first use. Because the field is public and not
     * final, code outside this class can also replace it directly.
     */
    public static PublicationSync instance;
    /**
     * Set once by the constructor. getInstance always passes 5.
     */
    public final int kind;
    /**
     * parsePublicationXml casts this to ContentStore. After a parse that ends with status 1 or 8,
     * the store is closed and this field is set to null, so a new store must be assigned before
     * each import.
     */
    public Object target;

    /**
     * target starts out null and has to be assigned before parsePublicationXml can use a store.
     */
    public PublicationSync(int kind) {
        this.kind = kind;
    }

    /**
     * Lazily creates the singleton with kind 5. Every later call returns that same object,
     * including whatever target was last assigned to it.
     */
    public static PublicationSync getInstance() {
        if(PublicationSync.instance == null) {
            PublicationSync.instance = new PublicationSync(5);
        }
        return PublicationSync.instance;
    }

    // Returns a String description of the status code passed in
    public static String statusMessage(int code) {
        // The switch is shifted by one, so code 1 hits case 0 and code 12 hits case 11. For
        // example, 12 gives "User Not Authorized for Crisis Plan.", the exact text that
        // parsePublicationXml compares an Error element against. Zero, negative values and
        // anything above 13 fall through to "Unexpected Status".
        switch (code - 1) {
            case 0:
                return "Successfully downloaded and saved";
            case 1:
                return "Password was incorrect";
            case 2:
                return "Password has changed.  Please enter the new password when prompted.";
            case 3:
                return "Network failure.  Please try again later.";
            case 4:
                return "Error saving Crisis Guide Publication, please try again later.";
            case 5:
                return "Error saving Crisis Guide Event, please try again later.";
            case 6:
                return "Error saving Crisis Guide Contact, please try again later.";
            case 7:
                return "Error saving Crisis Guide, please try again later.";
            case 8:
                return "This Crisis Guide version is already installed.";
            case 9:
                return "Password was incorrect.";
            case 10:
                return "Downloading Crisis Guide . . .";
            case 11:
                return "User Not Authorized for Crisis Plan.";
            case 12:
                return "Waiting for Download";
            default:
                return "Unexpected Status";
        }
    }

    /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
    @Override  // k.y0_2
    public void a(m_2 menu) {
        // Only kind 2 treats target as an ActionMenuView. Every other kind, including 0 and 5,
        // expects a Toolbar.
        switch(this.kind) {
            case 2: {
                PublicationSync callback = ((ActionMenuView)this.target).F;
                if(callback != null) {
                    callback.a(menu);
                }
                return;
            }
            default: {
                Toolbar toolbar = (Toolbar)this.target;
                j_2 presenter = toolbar.l.E;
                // Providers are notified only when there is no presenter or its j() returns false.
                if(presenter == null || !presenter.j()) {
                    // A CopyOnWriteArrayList iterates over a snapshot, so providers can be added
                    // or removed during the loop without a ConcurrentModificationException.
                    for(B_2 provider : (CopyOnWriteArrayList<B_2>) toolbar.R.n) {
                        provider.a.s();
                    }
                }
                return;
            }
        }
    }

    */
    public static byte[] serializeList(ArrayList list) {
        // Uses standard Java serialization to turn the whole list into one byte array. The
        // elements must be Serializable; the HashMap<String, String> contacts built by
        // parsePublicationXml are.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out;
        try {
            // ObjectOutputStream writes its stream header into bos as soon as it is constructed,
            // so the bytes start with that header even for an empty list.
            out = new ObjectOutputStream(bos);
            out.writeObject(list);
            // Closing first flushes the object stream's internal buffer into bos. If toByteArray
            // were read before this, trailing bytes could be missing.
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            // Any IOException, such as NotSerializableException for an element that cannot be
            // serialized, is only printed.
            e.printStackTrace();
        }
        // Null is the failure result, and parsePublicationXml passes it on to saveEvent unchanged.
        return null;
    }

    /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
    @Override  // j.k_2
    public void b(m_2 menu, j.o_2 item) {
        g popup = (g) this.target;
        // A null token removes every pending callback and message on q, not only those posted for
        // this menu.
        popup.q.removeCallbacksAndMessages(null);
        ArrayList infos = popup.s;
        int size = infos.size();
        int index;
        // Finds menu by identity (==), not equals. -1 means it isn't listed, and nothing is
        // scheduled.
        for(index = 0; true; ++index) {
            if(index >= size) {
                index = -1;
                break;
            }

            if(menu == ((j.f_2)infos.get(index)).b) {
                break;
            }
        }

        if(index == -1) {
            return;
        }

        // next stays null when menu is the last entry.
        int nextIndex = index + 1;
        j.f_2 next;
        if(nextIndex < infos.size()) {
            next = (j.f_2)infos.get(nextIndex);
        }
        else {
            next = null;
        }

        R0_2 runnable = new R0_2(this, next, item, menu, 6);
        // postAtTime measures against SystemClock.uptimeMillis, so the 200 ms delay must be built
        // on that clock. menu is the token, which lets l() cancel just this post.
        long time = SystemClock.uptimeMillis() + 200L;
        popup.q.postAtTime(runnable, menu, time);
    }

    */
    public static String scaleImageBase64(String image64) {
        // Android's Base64 decoder with DEFAULT accepts line breaks in the text. Malformed input
        // throws IllegalArgumentException, which parsePublicationXml's general catch turns into
        // status 8.
        byte[] imageBytes = Base64.decode(image64.getBytes(), Base64.DEFAULT);

        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // decodeByteArray returns null when the bytes are not an image format the platform can
        // decode. That case takes the else branch below.
        bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Only the height decides whether to scale. A 2000 by 400 image comes back unchanged
            // even though it is wide.
            if(height <= 400){
                // The caller's original string is returned as is, not re-encoded, so any line
                // breaks in it are kept.
                return image64;
            }

            // The longer side of every scaled image becomes 960 pixels. This also enlarges images
            // taller than 400 but shorter than 960.
            int dimen = 960;

            int newWidth, newHeight;
            // Landscape images fix the width, and portrait and square images fix the height. For
            // example, 1200 by 801 becomes 960 by 640 (801 * 960 / 1200 = 640.8, truncated). A 600
            // by 800 portrait becomes 720 by 960, and 500 by 500 becomes 960 by 960.
            if (width > height) {
                newWidth = dimen;
                // Multiplying before dividing keeps precision. Integer division then truncates the
                // result toward zero.
                newHeight = (height * dimen / width);
            } else {
                newHeight = dimen;
                newWidth = (width * dimen / height);
            }

            // With the filter flag false, pixels are sampled without smoothing, so enlarged or
            // reduced images can look blocky.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless and the quality argument does not affect it. A photo that arrived as
            // JPEG may therefore grow in size after scaling.
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            System.gc();
            // NO_WRAP gives a single line. The caller decodes it again with DEFAULT, which accepts
            // that form.
            return Base64.encodeToString(b, Base64.NO_WRAP);
        } else {
            // When the data is not a decodable image, the same bytes are re-encoded as one line,
            // so the content still reaches the store unchanged.
            return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        }
    }

    /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
    @Override  // s0.Z_2
    public int h() {
        D_2 manager = (D_2)this.target;
        return manager.o - manager.D();
    }

    @Override  // j.k_2
    public void l(m_2 menu, j.o_2 item) {
        ((g)this.target).q.removeCallbacksAndMessages(menu);
    }

    @Override  // n1.b_2
    public void k(Bundle bundle) {
        ((s2.b_2)(s2.a_2)this.target).a("clx", "_ae", bundle);
    }

    @Override  // s0.Z_2
    public View g(int index) {
        return ((D_2)this.target).u(index);
    }

    @Override  // s0.Z_2
    public int i() {
        return ((D_2)this.target).G();
    }

    @Override  // s0.Z_2
    public int j(View view) {
        E params = (E)view.getLayoutParams();
        return view.getBottom() + ((E)view.getLayoutParams()).b.bottom + params.bottomMargin;
    }

    @Override  // s0.Z_2
    public int m(View view) {
        E params = (E)view.getLayoutParams();
        return view.getTop() - ((E)view.getLayoutParams()).b.top - params.topMargin;
    }

    @Override  // k.y0_2
    public boolean d(m_2 menu, MenuItem item) {
        // Only kind 2 handles item clicks. Providers are asked in order, and the first whose o()
        // returns true stops the loop. Other kinds always report the item as unhandled.
        switch(this.kind) {
            case 2: {
                k.m_2 listener = ((ActionMenuView)this.target).K;
                if(listener == null) {
                    return false;
                }

                Iterator iterator = ((CopyOnWriteArrayList) ((Toolbar) ((B.g) listener).m).R.n).iterator();
                while(iterator.hasNext()) {
                    if(((B_2)iterator.next()).a.o()) {
                        return true;
                    }
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override  // z2.a_2
    public void e(int value) {
        ((l1.c_2)this.target).e(value);
    }

    @Override  // z2.a_2
    public void f() {
        ((l1.c_2)this.target).f();
    }

    @Override  // K.o_2
    public j0_2 c(View view, j0_2 insets) {
        CoordinatorLayout layout = (CoordinatorLayout)this.target;
        // Work runs only when the insets differ from the stored ones. Objects.equals also covers a
        // first call where nothing is stored yet.
        if(!Objects.equals(layout.y, insets)) {
            layout.y = insets;
            boolean hasInsets = insets.d() > 0;

            layout.z_3 = hasInsets;
            // The layout skips drawing only when d() is zero and it has no background.
            layout.setWillNotDraw(!hasInsets && layout.getBackground() == null);
            h0_2 impl = insets.a;
            if(!impl.k()) {
                int childCount = layout.getChildCount();
                for(int index = 0; index < childCount; ++index) {
                    View child = layout.getChildAt(index);
                    WeakHashMap weakHashMap = M_2.a;
                    if(child.getFitsSystemWindows() && ((w.e_2)child.getLayoutParams()).a != null && impl.k()) {
                        break;
                    }
                }
            }

            layout.requestLayout();
        }

        // The insets are returned unchanged and are not consumed here.
        return insets;
    }

    */
    /**
     * Parses the publication XML file at the given path and saves its
     * publications, events and contacts to the content store.
     * Returns a status code (1 on success) as used by statusMessage.
     */
    public int parsePublicationXml(PublicationRequest publicationRequest, String xmlPath) {
        int status;
        // Cleared at the start. Only an Error element or a SAXParseException leaves a non-empty
        // message, because the final clear below also empties it on the status 1 and 8 paths.
        publicationRequest.message = "";
        try {
            // If target holds another type, a ClassCastException is caught below as status 8. A
            // null target passes the cast and fails only when the store is first used, which
            // happens inside a CGPublication.
            ContentStore contentStore = (ContentStore) target;

            // A new factory is created on each call, so the feature settings below apply only to
            // this parse.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // keep external entities out of the parsed document
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not support these features
            }
            // Builder defaults apply, so the parser is not namespace-aware. Element names are
            // matched below as they are written in the file, ignoring case.
            DocumentBuilder db = dbf.newDocumentBuilder();

            File file = new File(xmlPath);

            // A missing or unreadable path throws FileNotFoundException, which ends as status 8.
            FileInputStream fi=new FileInputStream(file);

            // Malformed XML raises SAXParseException, which the first catch maps to status 5.
            Document dom = db.parse(new InputSource(fi));//XML file to be converted into DOM object
            dom.toString();

            // getElementsByTagName searches the whole document in document order. Only the first
            // Pub element is read as the header.
            NodeList nl = dom.getElementsByTagName("Pub");
            // Header values stay null when their elements are absent. They are then passed as null
            // to every savePublication call.
            Integer publishedID = null, version = null;
            String pubGUID, updated = null, month, day, refGUID, refPass, authType;
            pubGUID = updated = null;
            refGUID = refPass = authType = null;
            // -1 is kept unless a header Sequence, a stored PubGUID row or the lookup before
            // saving supplies a value.
            int sequenceNum = -1;

            // Without a Pub element nothing is read or saved, and the method still reaches status
            // 1.
            if (nl.getLength() > 0) {
                // get the <Pub> node
                Node node = nl.item(0);
                // *** parsing the Pub header node, gets values for updating existing publications
                if (node.hasChildNodes()) {

                    // Header children are visited one after another through DomHelper until it
                    // yields null.
                    Element headerElement = DomHelper.firstChildElement(node);
                    Objects.toString(headerElement);
                    while (headerElement != null) {
                        // This check sits in the header loop, so an Error returns before anything
                        // is written to the store. Because of the early return, the store is not
                        // closed and target keeps it.
                        if (headerElement.getTagName().equalsIgnoreCase("Error")) {
                            publicationRequest.message = headerElement.getTextContent();
                            // 12: not authorized for the plan, 2: password incorrect
                            return publicationRequest.getMessage().equals("User Not Authorized for Crisis Plan.") ? 12 : 2;
                        }
                        if (headerElement.getTagName().equalsIgnoreCase("PublishedID")) {
                            String textcontent = headerElement.getTextContent();
                            if (textcontent != null && !textcontent.equalsIgnoreCase("")) {
                                // Empty text leaves the value null. Non-numeric text throws
                                // NumberFormatException, which ends the whole parse as status 8.
                                publishedID = Integer.parseInt(headerElement.getTextContent());
                            }
                        } else if (headerElement.getTagName().equalsIgnoreCase("PubGUID")) {
                            // This GUID is used for the publication unless a CGPublication carries
                            // its own PubGUID, which replaces it.
                            pubGUID = headerElement.getTextContent();
                        } else if (headerElement.getTagName().equalsIgnoreCase("Version")) {
                            String textcontent = headerElement.getTextContent();
                            if (textcontent != null && !textcontent.equalsIgnoreCase("")) {
                                version = Integer.parseInt(headerElement.getTextContent());
                            }
                        } else if (headerElement.getTagName().equalsIgnoreCase("Updated")) {
                            // Expects a month/day/year time text. For example, "3/7/2021 10:05:00
                            // AM" splits into "3", "7" and "2021 10:05:00 AM".
                            String[] dateTime = headerElement.getTextContent().split("/");

                            // The third part must hold exactly the year, the time and a third
                            // token separated by spaces. Fewer parts throw
                            // ArrayIndexOutOfBoundsException, which ends as status 8.
                            String[] time = dateTime[2].split(" ");

                            month = day = "";

                            // A one-digit month is zero-padded. An empty string marks "use the
                            // original part as it is", which is why month is reset to "" here.
                            if (dateTime[0].length() == 1)
                                month = "0" + dateTime[0];
                            else
                                month = "";
                            if (dateTime[1].length() == 1)
                                day = "0" + dateTime[1];
                            else day = "";

                            //consolidate month and day
                            if(!month.isEmpty() && !day.isEmpty())
                                updated = time[0] + "/" + month + "/" + day + " " + time[1] + " " + time[2];
                            else if(!month.isEmpty())
                                updated = time[0] + "/" + month + "/" + dateTime[1] + " " + time[1] + " " + time[2];
                            else if(!day.isEmpty())
                                updated = time[0] + "/" +dateTime[0] + "/" + day + " " + time[1] + " " + time[2];
                            else
                                updated = time[0] + "/" +dateTime[0] + "/" + dateTime[1] + " " + time[1] + " " + time[2];

                        } else if (headerElement.getTagName().equalsIgnoreCase("AuthType")) {
                            authType = headerElement.getTextContent();
                        } else if (headerElement.getTagName().equalsIgnoreCase("RefGUID")) {
                            refGUID = headerElement.getTextContent();
                        } else if (headerElement.getTagName().equalsIgnoreCase("RefPass")) {
                            refPass = headerElement.getTextContent();
                        } else if (headerElement.getTagName().equalsIgnoreCase("Sequence")) {
                            // Unlike PublishedID and Version, empty text is not skipped here, so
                            // an empty Sequence throws and ends as status 8.
                            sequenceNum = Integer.parseInt(headerElement.getTextContent());
                        }

                        // Advances to the next header element, which means later duplicates of a
                        // tag overwrite earlier ones.
                        headerElement = DomHelper.nextSiblingElement(headerElement);
                    }
                }

                // *** parsing the CGPublication node, gets values for the publication
                if (nl.item(0).getChildNodes().getLength() > 0) {
                    // *** setUp variables for the Publication object

                    Integer pubID = null, orgID = null, imageID = null;
                    // Image format and description default to "" rather than null, and the library
                    // flag defaults to "N".
                    String pubTitle = null, appStatusCode = null, imageIDFormat = "", imageIDDescription = "";
                    byte[] imageIDGraphic = null;
                    // These locals are declared outside the CGPublication loop. A field missing
                    // from a later CGPublication therefore keeps the value read from the previous
                    // one.
                    String boldColor = null, muteColor = null, borderColor = null, textColor = null, password = null,
                            orgName = null, boxColor = null, contentOWnership = null,
                            gradientBGflag = null, planExpiration = null, wateMarkIDDescription = null,
                            watermarkIDPosition = null, watermarkIDFormat = null, layout = null,
                            dependPubGUIDlist = null, dasableMenu = null, bannerText = null,
                            publicationTag = null, isLibrary = "N";
                    byte[] watermarkIDGraphic = null;
                    // nl is reused. From here on it holds the CGPublication elements, not the Pub
                    // elements.
                    nl = dom.getElementsByTagName("CGPublication");

                    if (nl.getLength() > 0) {

                        // Each CGPublication is processed and saved in turn, so a failure part-way
                        // leaves the earlier ones already in the store.
                        for (int i = 0; i < nl.getLength(); i++) {
                            // get the <CGPublication> node
                            node = nl.item(i);
                            // getChildNodes includes text and comment nodes. Their names, such as
                            // "#text", match none of the branches and are skipped.
                            NodeList nodes2 = node.getChildNodes();
                            for (int j = 0; j < nodes2.getLength(); j++) {
                                Node node2 = nodes2.item(j);
                                String nodeName = node2.getNodeName();
                                if (nodeName.equalsIgnoreCase("PubTitle")) {
                                    pubTitle = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("PubID")) {
                                    String textcontent = node2.getTextContent();
                                    if (textcontent != null && !textcontent.equalsIgnoreCase("")) {
                                        pubID = Integer.parseInt(node2.getTextContent());
                                    }
                                } else if (nodeName.equalsIgnoreCase("OrgID")) {
                                    String textcontent = node2.getTextContent();
                                    if (textcontent != null && !textcontent.equalsIgnoreCase("")) {
                                        orgID = Integer.parseInt(node2.getTextContent());
                                    }
                                } else if (nodeName.equalsIgnoreCase("AppStatusCode")) {
                                    appStatusCode = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("ImageID")) {
                                    String textcontent = node2.getTextContent();
                                    if (textcontent != null && !textcontent.equalsIgnoreCase("")) {
                                        imageID = Integer.parseInt(textcontent);
                                    }
                                } else if (nodeName.equalsIgnoreCase("ImageIDFormat")) {
                                    imageIDFormat = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("ImageIDDescription")) {
                                    imageIDDescription = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("ImageIDGraphic")) {
                                    String imageIDstring = node2.getTextContent();
                                    if (imageIDstring != null && !imageIDstring.equalsIgnoreCase("")) {

                                        // A scaled image is stored as PNG bytes. Otherwise the
                                        // stored bytes are the original decoded bytes.
                                        imageIDstring = scaleImageBase64(imageIDstring);
                                        imageIDGraphic = Base64.decode(imageIDstring.getBytes(), Base64.DEFAULT);
                                    }
                                } else if (nodeName.equalsIgnoreCase("BoldColor")) {
                                    boldColor = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("MuteColor")) {
                                    muteColor = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("BorderColor")) {
                                    borderColor = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("TextColor")) {
                                    textColor = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("Password")) {
                                    password = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("OrgName")) {
                                    orgName = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("BoxColor")) {
                                    boxColor = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("ContentOwnership")) {
                                    contentOWnership = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("GradientBGflag")) {
                                    gradientBGflag = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("PlanExpiration")) {
                                    planExpiration = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("WatermarkIDDescription")) {
                                    wateMarkIDDescription = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("watermarkPosition")) {
                                    watermarkIDPosition = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("WatermarkIDFormat")) {
                                    watermarkIDFormat = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("WatermarkIDGraphic")) {
                                    String watermarkIDstring = node2.getTextContent();
                                    if (watermarkIDstring != null && !watermarkIDstring.equalsIgnoreCase("")) {
                                        watermarkIDstring =  scaleImageBase64(watermarkIDstring);
                                        watermarkIDGraphic = Base64.decode(watermarkIDstring.getBytes(), Base64.DEFAULT);
                                    }
                                } else if (nodeName.equalsIgnoreCase("PubGUID")) {
                                    pubGUID = node2.getTextContent();
                                    // A PubGUID here replaces the header value. Any stored
                                    // publication with this GUID is deleted as soon as the element
                                    // is reached, once its stored sequence is read; the new row is
                                    // saved below.
                                    Cursor storedPub = contentStore.queryPublicationByGuid(pubGUID);
                                    if (storedPub.getCount() > 0) {
                                        // The stored sequence replaces the header Sequence value,
                                        // so a re-imported publication keeps its existing
                                        // position.
                                        sequenceNum = Integer.parseInt(ContentStore.readString(storedPub, "SEQUENCE"));
                                    }
                                    storedPub.close();
                                    // The delete runs whether or not a stored row was found.
                                    contentStore.deletePublication(pubGUID);
                                } else if (nodeName.equalsIgnoreCase("layout")) {
                                    layout = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("DependPubGUIDlist")) {
                                    dependPubGUIDlist = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("CustomMenu")) {
                                    dasableMenu = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("BannerText")) {
                                    bannerText = node2.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("PublicationTag")) {
                                    node2.getTextContent();
                                    publicationTag = node2.getTextContent();

                                } else if (nodeName.equalsIgnoreCase("IsLibraryFlag")) {
                                    // Any non-empty text, such as "Y", is kept exactly as given.
                                    isLibrary = node2.getTextContent();
                                    // Missing or empty text falls back to "N", the same default
                                    // used when the element is absent.
                                    if(isLibrary == null){
                                        isLibrary = "N";
                                    }
                                    if(isLibrary.isEmpty()){
                                        isLibrary = "N";
                                    }
                                    // *** Setup arrays for CGEvents and iterates through the XML
                                } else if (nodeName.equalsIgnoreCase("CGEvent")) {

                                    // *** setUp variables for the Event object
                                    Integer eventID = null, publicationID = null, sequence = null;
                                    // Unlike the publication fields, these are fresh for every
                                    // CGEvent. Strings start as "", and IDs and images start as
                                    // null.
                                    String eventName = "", eventDescription = "", liveResponder = "",
                                            eventType = "", eventImageFormat = "",
                                            eventImageDescription = "", eventActionFormat = "",
                                            eventActionDescription = "", eventResponseForm = "",
                                            liveAltChatNumber = "", diagramFormat = "",
                                            diagramDescription = "", diagramLabel = "";
                                    // Collects one map per CGContact, in the order the contacts
                                    // appear in the XML.
                                    ArrayList<Map<String, String>> eventContacts = new ArrayList<>();
                                    byte[] eventDiagram = null, appEventImage = null,
                                            appEventActionImage = null;

                                    // *** parsing the CGevent node
                                    NodeList nodes3 = node2.getChildNodes();
                                    for (int k = 0; k < nodes3.getLength(); k++) {
                                        Node node3 = nodes3.item(k);
                                        String nodeName2 = node3.getNodeName();
                                        if (nodeName2.equalsIgnoreCase("EventID")) {
                                            String textcontent = node3.getTextContent();
                                            if (textcontent != null && !textcontent.equalsIgnoreCase("")) {
                                                eventID = Integer.parseInt(node3.getTextContent());
                                            }
                                        } else if (nodeName2.equalsIgnoreCase("PubID")) {
                                            String textcontent = node3.getTextContent();
                                            if (textcontent != null && !textcontent.equalsIgnoreCase("")) {
                                                // This is the event's own PubID element, read
                                                // separately from the publication's pubID.
                                                publicationID = Integer.parseInt(node3.getTextContent());
                                            }
                                        } else if (nodeName2.equalsIgnoreCase("EventName")) {
                                            eventName = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("HTMLresponders")) {
                                            liveResponder = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("AltAction")) {
                                            liveAltChatNumber = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("EventType")) {
                                            eventType = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("EventDescription")) {
                                            eventDescription = node3.getTextContent();

                                            // The first call already turns every U+FFFD
                                            // replacement character into an apostrophe. The later
                                            // U+FFFD patterns therefore find nothing to replace,
                                            // and their dash and quote replacements have no
                                            // effect.
                                            eventDescription = eventDescription.replaceAll("\ufffd", "'");
                                            eventDescription = eventDescription.replaceAll("\ufffd", "'");
                                            eventDescription = eventDescription.replaceAll("\ufffd", "'");
                                            eventDescription = eventDescription.replaceAll(" \ufffd ", " - ");
                                            eventDescription = eventDescription.replaceAll("\ufffd", "\"");
                                            eventDescription = eventDescription.replaceAll("\ufffd", "\"");

                                            // Percent signs become the character reference &#37;,
                                            // so "50% off" is stored as "50&#37; off".
                                            eventDescription = eventDescription.replaceAll("%", "&#37;");

                                            eventDescription = eventDescription.replaceAll("\ufffd", " - ");

                                        } else if (nodeName2.equalsIgnoreCase("ImageIDFormat")) {
                                            eventImageFormat = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("ImageIDDescription")) {
                                            eventImageDescription = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("ImageIDGraphic")) {
                                            String appEventImageString = node3.getTextContent();
                                            if (appEventImageString != null && !appEventImageString.equalsIgnoreCase("")) {
                                                appEventImageString = scaleImageBase64(appEventImageString);
                                                appEventImage = Base64.decode(appEventImageString.getBytes(), Base64.DEFAULT);
                                            }

                                        } else if (nodeName2.equalsIgnoreCase("ActionImageIDFormat")) {
                                            eventActionFormat = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("ActionImageIDDescription")) {
                                            eventActionDescription = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("ActionImageIDGraphic")) {
                                            String actionImageIDstring = node3.getTextContent();
                                            if (actionImageIDstring != null && !actionImageIDstring.equalsIgnoreCase("")) {
                                                actionImageIDstring = scaleImageBase64(actionImageIDstring);
                                                appEventActionImage = Base64.decode(actionImageIDstring.getBytes(), Base64.DEFAULT);
                                            }
                                        } else if (nodeName2.equalsIgnoreCase("DiagramIDFormat")) {
                                            diagramFormat = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("DiagramIDDescription")) {
                                            diagramDescription = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("DiagramLabel")) {
                                            diagramLabel = node3.getTextContent();
                                        } else if (nodeName2.equalsIgnoreCase("DiagramIDGraphic")) {
                                            String diagramIDstring = node3.getTextContent();
                                            if (diagramIDstring != null && !diagramIDstring.equalsIgnoreCase("")) {
                                                diagramIDstring = scaleImageBase64(diagramIDstring);
                                                eventDiagram = Base64.decode(diagramIDstring.getBytes(), Base64.DEFAULT);
                                            }
                                        } else if (nodeName2.equalsIgnoreCase("Sequence")) {
                                            String textcontent = node3.getTextContent();
                                            if (textcontent != null && !textcontent.equalsIgnoreCase("")) {
                                                sequence = Integer.parseInt(node3.getTextContent());
                                            }
                                        } else if (nodeName2.equalsIgnoreCase("LiveForm")) {

                                            // Only FormGUID is read from LiveForm, and the last
                                            // FormGUID wins. Other children are ignored.
                                            NodeList nodes5 = node3.getChildNodes();
                                            for (int m = 0; m < nodes5.getLength(); m++) {
                                                Node node4 = nodes5.item(m);
                                                nodeName = node4.getNodeName();
                                                if (nodeName.equalsIgnoreCase("FormGUID")) {
                                                    eventResponseForm = node4.getTextContent();
                                                }
                                            }
                                        } else if (nodeName2.equalsIgnoreCase("CGReportSpec")) {

                                            // Defaults of 0 and "" are used for children that are
                                            // absent.
                                            Integer cancelCountdownSec = 0;
                                            String alertText = "", anonAllowedYN = "", getLocYN = "", incidentSpec = "";
                                            NodeList nodes5 = node3.getChildNodes();
                                            for (int m = 0; m < nodes5.getLength(); m++) {
                                                Node node4 = nodes5.item(m);

                                                nodeName = node4.getNodeName();
                                                if (nodeName.equalsIgnoreCase("AllowAnonymousYN")) {
                                                    anonAllowedYN = node4.getTextContent();
                                                } else if (nodeName.equalsIgnoreCase("GetLocationYN")) {
                                                    getLocYN = node4.getTextContent();
                                                } else if (nodeName.equalsIgnoreCase("IncidentSpec")) {
                                                    incidentSpec = node4.getTextContent();
                                                } else if (nodeName.equalsIgnoreCase("CancelCountdownSec")) {
                                                    // Empty or non-numeric text throws
                                                    // NumberFormatException, which ends the whole parse
                                                    // as status 8.
                                                    cancelCountdownSec = Integer.parseInt(node4.getTextContent());
                                                } else if (nodeName.equalsIgnoreCase("AlertText")) {
                                                    alertText = node4.getTextContent();
                                                }
                                            }
                                            // The spec is saved as soon as CGReportSpec ends,
                                            // using whatever eventID and publicationID have been
                                            // read by then. If EventID or PubID come later in the
                                            // event, null is passed for them.
                                            contentStore.saveReportSpec(publicationID, eventID, cancelCountdownSec, alertText, anonAllowedYN, getLocYN, incidentSpec);
                                        } else if (nodeName2.equalsIgnoreCase("CGContact")) {

                                            // *** setup Hash Map for Contact object
                                            HashMap<String, String> eventContact = new HashMap<String, String>();

                                            // Only children that are present get a key, under the
                                            // camel-case names below. A repeated child overwrites
                                            // the earlier value.
                                            NodeList nodes5 = node3.getChildNodes();
                                            for (int m = 0; m < nodes5.getLength(); m++) {
                                                Node node4 = nodes5.item(m);
                                                nodeName = node4.getNodeName();
                                                if (nodeName.equalsIgnoreCase("CommMethodDescr")) {
                                                    eventContact.put("commMethodDescr", node4.getTextContent());
                                                } else if (nodeName.equalsIgnoreCase("CommNumOrAddr")) {
                                                    eventContact.put("commNumOrAddr", node4.getTextContent());
                                                } else if (nodeName.equalsIgnoreCase("ResponderOrganization")) {
                                                    eventContact.put("responderOrganization", node4.getTextContent());
                                                } else if (nodeName.equalsIgnoreCase("ResponderTitle")) {
                                                    eventContact.put("responderTitle", node4.getTextContent());
                                                } else if (nodeName.equalsIgnoreCase("ResponderName")) {
                                                    eventContact.put("responderName", node4.getTextContent());
                                                } else if (nodeName.equalsIgnoreCase("Instructions")) {
                                                    eventContact.put("instructions", node4.getTextContent());
                                                }
                                            }
                                            // The map is added even if it has no keys, so an empty
                                            // CGContact still counts as one contact.
                                            eventContacts.add(eventContact);
                                        }
                                    }
                                    // save Event to db
                                    byte[] eventContactArray = serializeList(eventContacts);
                                    // An event with no contacts still gets a serialized empty
                                    // list. A null array is passed only if serialization failed.
                                    contentStore.saveEvent(eventID, publicationID, eventImageDescription, diagramFormat, diagramDescription,
                                            eventDescription, eventImageFormat, eventName, eventDiagram, appEventImage, sequence,
                                            diagramLabel, eventContactArray, eventActionDescription, eventActionFormat,
                                            appEventActionImage, liveResponder, liveAltChatNumber, eventResponseForm, eventType);
                                }
                            }
                            // take the sequence of an already stored publication with this GUID
                            Cursor curPub = contentStore.queryPublicationByGuid(pubGUID);

                            // A row still found for this GUID supplies the sequence. Otherwise
                            // sequenceNum keeps the value from the PubGUID lookup, the header
                            // Sequence, an earlier CGPublication, or -1.
                            if (curPub.getCount() > 0) {
                                // The cursor starts before its first row, so it is moved there
                                // before SEQUENCE is read.
                                curPub.moveToFirst();
                                sequenceNum = Integer.parseInt(ContentStore.readString(curPub, "SEQUENCE"));
                            }
                            // The cursor is closed before saving. savePublication then receives
                            // the header values (version, updated, authType, publishedID, refGUID,
                            // refPass), which are the same for every CGPublication in the file.
                            curPub.close();

                            // Update the Publication

                            contentStore.savePublication(pubID, pubTitle, orgID, version ,appStatusCode,  updated,  imageID,
                                    imageIDFormat,  imageIDDescription,imageIDGraphic, boldColor, muteColor, borderColor,
                                    textColor,  authType, password, orgName, pubGUID,
                                    publishedID, boxColor, contentOWnership, gradientBGflag, planExpiration, watermarkIDGraphic,
                                    wateMarkIDDescription, watermarkIDPosition, watermarkIDFormat, layout, sequenceNum, refGUID,
                                    refPass, isLibrary, dependPubGUIDlist, dasableMenu, bannerText, publicationTag);

                            // Each listed GUID gets one dependency row linking it to this
                            // publication's GUID, password and auth type.
                            if(dependPubGUIDlist != null) {
                                if (dependPubGUIDlist.length() > 0) {
                                    // The list is lower-cased and split on commas without
                                    // trimming. "ABC, Def" gives "abc" and " def", and "a,,b"
                                    // gives an empty middle entry.
                                    String[] separated = dependPubGUIDlist.toLowerCase().split(",");
                                    for (String pubguid : separated) {
                                        contentStore.saveDependency(pubguid, pubGUID, password, authType);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Also reached when the file has no Pub or no CGPublication elements, in which case
            // nothing was saved.
            status = 1;
        } catch (SAXParseException err) {
            publicationRequest.message = err.getMessage();
            return 5;
        }  catch (Exception e) {
            e.toString();
            Arrays.toString(e.getStackTrace());
            // This message does not survive, because the message is cleared again right after the
            // catch.
            publicationRequest.message = e.getMessage();
            status = 8;
        }
        // Clear out any old errors
        publicationRequest.message = "";
        // instanceof is false for null, so the store is closed and target released only when one
        // is still held. Only the status 1 and 8 paths get here.
        ContentStore store = target instanceof ContentStore ? (ContentStore) target : null;
        if (store != null) {
            store.close();
            target = null;
        }
        // Either 1 or 8 at this point. The other codes were returned earlier.
        return status;
    }
}
