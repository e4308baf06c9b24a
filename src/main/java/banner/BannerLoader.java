package banner;

import app.banner.ContentStore;
import app.core.AppBootstrap;
import app.core.DbContextHolder;


import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;


import com.obsator.incaseof.MainActivity;


import app.ui.IncaseofDbHelper;
import app.ui.SyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;


public final class BannerLoader {
   public Object first;
   public Object second;

   public BannerLoader(Object first, Object second) {
      super();
      this.first = first;
      this.second = second;
   }

   /**
    * The flag only selects this overload; the arguments are stored in swapped order.
    */
   public BannerLoader(Object second, Object first, boolean swapped) {
      super();
      this.first = first;
      this.second = second;
   }

   public BannerLoader(MainActivity activity) {
      super();
      this.second = "";
      this.first = activity;
   }

   /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
   public BannerLoader(LayoutAdapter adapter) {
      super();
      this.first = adapter;
      ViewBoundsCheck check = new ViewBoundsCheck();
      // The check starts with mode 0; every lookup sets its own mode before matching.
      check.mode = 0;
      this.second = check;
   }

   @Override
   public void endAnimation() {
      ((Animator)this.first).end();
      if (Log.isLoggable("FragmentManager", 2)) {
         Objects.toString((SpecialEffectsOperation)this.second);
      }
   }

   @Override
   public CornerPath putValue(Value value) {
      String key = (String)this.second;
      CornerPath scope = (CornerPath)this.first;
      scope.setValue(key, value);
      // The scope itself is returned so calls can be chained.
      return scope;
   }

   public boolean containsKey(EntryKey key) {
      boolean containsKey;
      // All access to the entry map is guarded by the lock object in first; every method touching
      // second must hold it.
      synchronized (this.first) {
         containsKey = ((LinkedHashMap)this.second).containsKey(key);
      }
      return containsKey;
   }

   public View findViewInRange(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
      LayoutAdapter adapter = (LayoutAdapter)this.first;
      int parentStart = adapter.getStartAfterPadding();
      int parentEnd = adapter.getEndAfterPadding();
      int step = toIndex > fromIndex ? 1 : -1;
      View acceptable = null;
      // toIndex is exclusive and the scan may run backwards; equal indexes return null without
      // checking anything.
      for (; fromIndex != toIndex; fromIndex += step) {
         View child = adapter.getChildAt(fromIndex);
         int viewStart = adapter.getDecoratedStart(child);
         int viewEnd = adapter.getDecoratedEnd(child);
         // The single ViewBoundsCheck is reused and overwritten for every child and every call, so
         // calls must not overlap.
         ViewBoundsCheck check = (ViewBoundsCheck)this.second;
         check.parentStart = parentStart;
         check.parentEnd = parentEnd;
         check.viewStart = viewStart;
         check.viewEnd = viewEnd;
         if (preferredFlags != 0) {
            check.mode = preferredFlags;
            if (check.matches()) {
               // A preferred match wins immediately, while an acceptable match is only remembered,
               // so the last acceptable child in scan order is returned.
               return child;
            }
         }

         if (acceptableFlags != 0) {
            check.mode = acceptableFlags;
            if (check.matches()) {
               acceptable = child;
            }
         }
      }

      return acceptable;
   }

   @Override
   public StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
      // Traces of 1024 elements or fewer pass through untouched; otherwise only the first trimmer
      // is consulted, and the AppBootstrap fallback runs only if the result still exceeds 1024.
      if (elements.length <= 1024) {
         return elements;
      }
      TraceTrimmer[] trimmers = (TraceTrimmer[])this.first;
      StackTraceElement[] trimmed = elements;
      for (int index = 0; index < 1; index++) {
         TraceTrimmer trimmer = trimmers[index];
         if (trimmed.length <= 1024) {
            break;
         }
         trimmed = trimmer.trimStackTrace(elements);
      }
      return trimmed.length > 1024 ? ((AppBootstrap)this.second).trimStackTrace(trimmed) : trimmed;
   }

   public ArrayList getTagsForWorkSpecId(String workSpecId) {
      RoomQuery query = RoomQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
      if (workSpecId == null) {
         query.bindNull(1);
      } else {
         query.bindString(workSpecId, 1);
      }

      WorkDatabase database = (WorkDatabase_Impl)this.first;
      database.assertNotSuspendingTransaction();
      Cursor cursor = database.query(query, null);
      ArrayList tags;
      try {
         tags = new ArrayList<>(cursor.getCount());
         while (cursor.moveToNext()) {
            // SQL NULL tags are kept as null entries rather than skipped.
            tags.add(cursor.isNull(0) ? null : cursor.getString(0));
         }
      } finally {
         cursor.close();
         query.release();
      }
      return tags;
   }

   */
   public void syncBanners() {
      Context context = (MainActivity)this.first;
      if (ContentStore.crypto == null) {
         ContentStore.crypto = new DbContextHolder(context);
      }

      SQLiteOpenHelper helper = new IncaseofDbHelper(context, "incaseof.db", null, 1);
      SQLiteDatabase database = helper.getWritableDatabase();
      Cursor cursor = database.query("CGBANNER", new String[]{"BANNERGUID", "STATUS"}, "STATUS=?", new String[]{"D"}, null, null, null);
      if (cursor != null) {
         cursor.moveToFirst();
      }

      // Only when no banner is marked "D" are the waiting ("W") banners exported.
      if (cursor != null && cursor.getCount() == 0) {
         cursor.close();
         cursor = database.query("CGBANNER", new String[]{"BANNERGUID", "STATUS"}, "STATUS=?", new String[]{"W"}, null, null, null);
         if (cursor != null) {
            cursor.moveToFirst();
         }

         cursor.getCount();
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
               // The banner is marked "D" before its export request is sent; after a failed update
               // no request goes out and the banner stays waiting.
               String[] updateArgs = new String[2];
               updateArgs[0] = "D";
               String bannerGuid = ContentStore.readString(cursor, "BANNERGUID");
               StringBuilder params = new StringBuilder("OS=Android");
               updateArgs[1] = bannerGuid;
               params.append("&BannerGUID=" + bannerGuid);
               Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
               Point size = new Point();
               display.getSize(size);
               // For example, GUID "abc" on a 1080-pixel-wide display gives
               // "OS=Android&BannerGUID=abc&width=1080".
               params.append("&width=" + Integer.toString(size.x));

               try {
                  database.execSQL("update CGBANNER set STATUS=?  where BANNERGUID=?", updateArgs);
               } catch (SQLException e) {
                  e.printStackTrace();
                  continue;
               }

               new SyncTask(0, this).execute(new String[]{"https://backend.example/AppBackend/BannerExport/", params.toString()});
            } while (cursor.moveToNext());
         }
         cursor.close();
      }

      cursor.close();
      helper.close();
      database.close();
   }

   /* Library internals merged in by the shrinker; reached by no job and calling members that no served library has: not compiled.
   @Override
   public Object get() {
      Context context = (Context)((RefreshListener)this.first).context;
      Object config = ((ContextProvider)this.second).get();
      // A new ContextBinding is built on every call; nothing is cached.
      return new ContextBinding(context, (ContextConfig)config);
   }

   public boolean isViewFullyVisible(View view) {
      LayoutAdapter adapter = (LayoutAdapter)this.first;
      int parentStart = adapter.getStartAfterPadding();
      int parentEnd = adapter.getEndAfterPadding();
      int viewStart = adapter.getDecoratedStart(view);
      int viewEnd = adapter.getDecoratedEnd(view);
      ViewBoundsCheck check = (ViewBoundsCheck)this.second;
      check.parentStart = parentStart;
      check.parentEnd = parentEnd;
      check.viewStart = viewStart;
      check.viewEnd = viewEnd;
      // This overwrites the mode on the shared check, so findViewInRange always sets its own mode
      // before matching.
      check.mode = 24579;
      return check.matches();
   }

   public void onDestroyActionMode(ActionModeWrapper mode) {
      DialogListener listener = (DialogListener)this.first;
      ActionModeAdapter handle = listener.getHandle(mode);
      ((ActionMode.Callback)listener.callback).onDestroyActionMode(handle);
      ActivityDelegate delegate = (ActivityDelegate)this.second;
      if (delegate.actionModePopup != null) {
         // A pending popup show is removed so it cannot run after the mode is gone.
         delegate.window.getDecorView().removeCallbacks(delegate.showActionModePopup);
      }

      if (delegate.actionModeView != null) {
         ViewPropertyAnimator running = delegate.fadeAnimator;
         if (running != null) {
            // A fade still running is cancelled before the fade-out starts, so two animators never
            // drive the same view.
            running.cancel();
         }

         ViewPropertyAnimator fadeOut = ViewAnimators.animate(delegate.actionModeView);
         fadeOut.alpha(0.0F);
         delegate.fadeAnimator = fadeOut;
         fadeOut.setListener(new DelegateAnimatorListener(2, this));
      }

      delegate.actionMode = null;
      ViewGroup container = delegate.container;
      WeakHashMap viewTags = ViewAnimators.viewTags;
      ViewCompat.requestApplyInsets(container);
      delegate.updateBackCallbackState();
   }

   public void onRegisterTriggerFailure(Throwable e) {
      MeasurementService service = (MeasurementService)this.second;
      service.reset();
      service.pending = false;
      AppConfig config = (AppConfig)service.config;
      // With retries turned off every failure disables the trigger and is logged as an error; no
      // classification happens.
      if (!config.settings.isEnabled(null, Flags.TRIGGER_RETRY_ENABLED)) {
         service.disableTrigger();
         service.getLogger().errorLog.log(e, "registerTriggerAsync failed with throwable");
         return;
      }

      // 1 = retriable, 2 = retry with backoff, 3 = drop the URI
      int errorKind;
      if (config.settings.isEnabled(null, Flags.TRIGGER_ERROR_CLASSIFICATION)) {
         String message = e.getMessage();
         service.background = false;
         if (message != null) {
            // A null message always lands in backoff, as does a SecurityException whose message
            // ends in READ_DEVICE_CONFIG; only other SecurityExceptions are dropped.
            if (e instanceof IllegalStateException || message.contains("garbage collected")
                  || e.getClass().getSimpleName().equals("ServiceUnavailableException")) {
               if (message.contains("Background")) {
                  service.background = true;
               }
               errorKind = 1;
            } else if (e instanceof SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
               errorKind = 3;
            } else {
               errorKind = 2;
            }
         } else {
            errorKind = 2;
         }
      } else {
         errorKind = 2;
      }

      // Shifting the 1..3 kind down to 0..2 makes 0 the plain retriable case (queue it and reset
      // the delay), 1 the backoff case and 2 the drop case.
      int kind = errorKind - 1;
      TriggerRegistration registration = (TriggerRegistration)this.first;
      if (kind != 0) {
         if (kind != 1) {
            if (kind == 2) {
               PermissionDialogListener logger = service.getLogger();
               LogValue appId = PermissionDialogListener.wrap(config.getContext().getAppId());
               logger.errorLog.logWith("registerTriggerAsync failed. Dropping URI. App ID, Throwable", appId, e);
               SparseArray array = service.getStore().getArray();
               // Recording the timestamp under the registration's source persists the drop before
               // the trigger is disabled.
               Long timestamp = registration.timestamp;
               array.put(registration.source, timestamp);
               service.getStore().save(array);
               service.retryDelay = 1;
               service.disableTrigger();
            }
            return;
         }

         service.getPendingRetries().add(registration);
         // The delay doubles after each scheduled retry, so attempts wait 1, 2, 4, 8, 16 and 32
         // seconds; the next failure sees 64, resets to 1 and schedules nothing, leaving the
         // registration only in the pending list.
         if (service.retryDelay > 32) {
            service.retryDelay = 1;
            PermissionDialogListener logger = service.getLogger();
            LogValue appId = PermissionDialogListener.wrap(config.getContext().getAppId());
            LogValue throwable = PermissionDialogListener.wrap(e.toString());
            logger.warningLog.logWith("registerTriggerAsync failed. May try later. App ID, throwable", appId, throwable);
            return;
         }

         PermissionDialogListener logger = service.getLogger();
         LogValue appId = PermissionDialogListener.wrap(config.getContext().getAppId());
         LogValue delayValue = PermissionDialogListener.wrap(String.valueOf(service.retryDelay));
         LogValue throwable = PermissionDialogListener.wrap(e.toString());
         logger.warningLog.logWithArgs("registerTriggerAsync failed. App ID, delay in seconds, throwable", appId, delayValue, throwable);
         int delay = service.retryDelay;
         if (service.retryTask == null) {
            service.retryTask = new RetryTask(service, config, 0);
         }

         service.retryTask.schedule(delay * 1000);
         service.retryDelay <<= 1;
         return;
      }

      PermissionDialogListener logger = service.getLogger();
      LogValue appId = PermissionDialogListener.wrap(config.getContext().getAppId());
      LogValue throwable = PermissionDialogListener.wrap(e.toString());
      logger.warningLog.logWith("registerTriggerAsync failed with retriable error. Will try later. App ID, throwable", appId, throwable);
      service.retryDelay = 1;
      service.getPendingRetries().add(registration);
   }

   public void forwardEvent(Bundle bundle) {
      Locale locale = Locale.US;
      Objects.toString(bundle);
      Log.isLoggable("FirebaseCrashlytics", 2);
      String name = bundle.getString("name");
      // Events without a name are ignored, and a missing params bundle becomes an empty one.
      if (name != null) {
         Bundle params = bundle.getBundle("params");
         if (params == null) {
            params = new Bundle();
         }

         EventSink sink;
         // Only an "_o" value of "clx" routes to the first sink; anything else, including absent,
         // goes to the fallback, and a null sink drops the event.
         if ("clx".equals(params.getString("_o"))) {
            sink = (CornerPath)this.first;
         } else {
            sink = (FallbackEventSink)this.second;
         }

         if (sink != null) {
            sink.dispatch(name, params);
         }
      }
   }

   public boolean prepareActionMode(ActionModeWrapper mode, MenuBuilder menuBuilder) {
      ViewGroup container = ((ActivityDelegate)this.second).container;
      WeakHashMap viewTags = ViewAnimators.viewTags;
      ViewCompat.requestApplyInsets(container);
      DialogListener listener = (DialogListener)this.first;
      ActionModeAdapter handle = listener.getHandle(mode);
      ArrayMapCompat menus = (ArrayMapCompat)listener.menus;
      // The menu wrapper is cached per MenuBuilder so every prepare call hands the callback the
      // same Menu.
      Menu menu = (Menu)menus.getOrDefault(menuBuilder, null);
      if (menu == null) {
         menu = new MenuWrapper((Context)listener.context, menuBuilder);
         menus.put(menuBuilder, menu);
      }

      return ((ActionMode.Callback)listener.callback).onPrepareActionMode(handle, menu);
   }

   public RegistrationEntry remove(EntryKey key) {
      RegistrationEntry entry;
      synchronized (this.first) {
         entry = (RegistrationEntry)((LinkedHashMap)this.second).remove(key);
      }
      return entry;
   }

   public List removeAll(String workSpecId) {
      List removed;
      synchronized (this.first) {
         LinkedHashMap entries = (LinkedHashMap)this.second;
         LinkedHashMap matching = new LinkedHashMap<>();
         for (Map.Entry entry : (Set<Map.Entry>)entries.entrySet()) {
            if (Objects.equals(((EntryKey)entry.getKey()).workSpecId, workSpecId)) {
               matching.put(entry.getKey(), entry.getValue());
            }
         }

         // Matches are collected first and removed afterwards, because removing while iterating
         // the entry set would throw ConcurrentModificationException.
         for (EntryKey key : (Set<EntryKey>)matching.keySet()) {
            ((LinkedHashMap)this.second).remove(key);
         }

         // The removed entries are returned in the map's insertion order.
         removed = CollectionUtils.toList((Iterable)matching.values());
      }
      return removed;
   }

   public RegistrationEntry getOrCreate(EntryKey key) {
      RegistrationEntry entry;
      synchronized (this.first) {
         LinkedHashMap entries = (LinkedHashMap)this.second;
         Object existing = entries.get(key);
         // Within the lock a key gets exactly one entry, so concurrent callers receive the same
         // instance.
         if (existing == null) {
            existing = new RegistrationEntry(key);
            entries.put(key, existing);
         }
         entry = (RegistrationEntry)existing;
      }
      return entry;
   }

   public void runCallbacks(CornerPath scope, ContentStore event) {
      EventHandle handle = new EventHandle(event);
      TreeMap before = (TreeMap)this.first;
      for (Integer priority : (Set<Integer>)before.keySet()) {
         // Each "before" callback gets a fresh copy of the event state so it can be rolled back on
         // its own.
         EventState snapshot = (EventState)((EventState)event.state).clone();
         Value result = ((Invocable)before.get(priority)).call(scope, Collections.singletonList(handle));
         int outcome;
         if (result instanceof NumberValue) {
            outcome = ValueUtils.toInt(((NumberValue)result).number);
         } else {
            outcome = -1;
         }

         // Only an outcome of 2 or a non-number result (mapped to -1) rolls the state back; any
         // other number keeps the callback's changes.
         if (outcome != 2 && outcome != -1) {
            continue;
         }

         // Restore the state saved before the callback ran.
         event.state = snapshot;
      }

      // "After" callbacks run in ascending priority too, but their results are ignored and their
      // state changes are never rolled back.
      TreeMap after = (TreeMap)this.second;
      for (Integer priority : (Set<Integer>)after.keySet()) {
         Value result = ((Invocable)after.get(priority)).call(scope, Collections.singletonList(handle));
         if (result instanceof NumberValue) {
            ValueUtils.toInt(((NumberValue)result).number);
         }
      }
   }

   */
   public BannerLoader() {}
}
