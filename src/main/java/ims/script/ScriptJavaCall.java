/*
 * Implements the runtime that compiled questionnaire scripts call into: an abstract base whose
 * subclasses supply executeUncond, executeBefore and optionally executeAfter, while its public
 * helpers back script functions for arrays, answers, skip and ask logic, navigation, globals,
 * ordering, media and external commands. Each executeScript* entry point binds the request, screen
 * item, question and questionnaire storage to fields, records the phase in scriptType, runs the
 * subclass body and resets scriptType to -1 afterwards, so the helpers depend on that shared state
 * and belong inside an execution. Navigation helpers end a script by throwing ScriptGoException or
 * ScriptBreakException, which the entry points let reach their caller. Text meant for the client
 * layer accumulates as script in the request, and an optional ScriptListener is told about many
 * helper calls before they act.
 */
package ims.script;

import cms.server.content.RequestContent;
import cms.server.objects.WebHashtable;
import cms.server.objects.WebUserAdmin;
import cms.util.DebugMessage;
import cms.util.StringUtils;
import cms.util.SystemClock;
import cms.util.Utility;
import cms.util.date.TimeEx;
import cms.util.regexp.RE;

import ims.capp.util.RES;
import ims.cti.NotInCallException;
import ims.engine.IMSEngine;
import ims.engine.IMSQuestionaireStorage;
import ims.engine.IMSXmlQuestionaireStorage;
import ims.engine.ScreenNavigation;
import ims.interview.InterviewedStatusStorage;
import ims.objects.AddressQuestion;
import ims.objects.WebConjointIdObject;
import ims.objects.WebImgMatchQuestion;
import ims.objects.WebImgMultipleQuestion;
import ims.objects.WebImgSingleQuestion;
import ims.objects.WebItem;
import ims.objects.WebItemIndependentPage;
import ims.objects.WebMultipleQuestion;
import ims.objects.WebNumberQuestion;
import ims.objects.WebNumberSubQuestion;
import ims.objects.WebProgressQuestion;
import ims.objects.WebProject;
import ims.objects.WebQuestion;
import ims.objects.WebSingleQuestion;
import ims.objects.WebTextQuestion;
import ims.objects.WebTextSubQuestion;
import ims.script.types.Date;
import ims.script.types.Interval;
import ims.script.types.Time;
import ims.script.types.Timestamp;
import ims.storage.IMSResultStorage;
import ims.structs.IMSAddress;
import ims.structs.IMSItem;
import ims.structs.IMSQuestion;
import ims.structs.Terminal;
import ims.win.WinToolkit;
import ims.xmlps.structs.XMLAnswer;
import ims.xmlps.structs.XMLFolder;
import ims.xmlps.structs.XMLItem;
import ims.xmlps.structs.XMLLoop;
import ims.xmlps.structs.XMLLoopElem;
import ims.xmlps.structs.XMLQuestion;
import ims.xmlps.structs.XMLScreen;
import ims.xmlps.structs.XMLScreenQuestion;
import ims.xmlps.structs.XMLSubQuest;
import ims.xmlps.structs.XMLVirtItem;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Implementacja wywo³añ skryptów java. Konkretne wywo³ania zdefiniowane s¹ w obiektach
 * pochodnych.
 */
public abstract class ScriptJavaCall implements ScriptJavaCallInterface {
  /**
   * Request being served; every executeScript* call replaces it, and the helpers read session
   * content, language, user and localized resources through it.
   */
  protected RequestContent rq=null;
  /**
   * Screen item of the current execution; set(), getQuestionsForItem and breakTo cast it to
   * WebItemIndependentPage or XMLVirtItem depending on the path taken.
   */
  protected WebItem item=null;
  /**
   * Question the script belongs to; its innerId is the default target whenever a helper gets a
   * null question id, and its screen question is what listener events are reported against.
   */
  protected WebQuestion question=null;
  /**
   * Taken from the request core at the start of each execution, so it stays null until the first
   * executeScript* call.
   */
  protected IMSEngine engine=null;
  /**
   * Held as the XML storage type because helpers call XML-specific lookups such as getPxs,
   * getXMLScreen and getCSVDbImpl on it.
   */
  protected IMSXmlQuestionaireStorage iqs=null;

  /**
   * Cache of question lookups keyed by the exact id string passed to getQuestionForInner; nothing
   * here clears it, so entries last as long as this object.
   */
  private Hashtable<String,IMSQuestion> qByInner = new Hashtable<String,IMSQuestion>(); //cache
  /**
   * Cache filled by getXsqForInner for every question except the current one, which is returned
   * directly; like qByInner it is never cleared.
   */
  private Hashtable<String,XMLScreenQuestion> xByInner = new Hashtable<String,XMLScreenQuestion>(); //cache
  
  /**
   * Helper objects for answer tests, randomisation, ordering, rotation and sorting; each receives
   * this instance so it can reach the shared request, item and question fields.
   */
  private IsAnswerImpl isAnswerImpl=new IsAnswerImpl(this);
  private RandomImpl randomImpl=new RandomImpl(this);
  protected OrderImpl orderImpl=new OrderImpl(this);
  private RotateImpl rotateImpl=new RotateImpl(this);
  private SortImpl sortImpl=new SortImpl(this);
  /**
   * Created anew at the start of every execution, so set() and the store calls need an
   * executeScript* call to have run first.
   */
  private SetImpl setImpl=null;

  /**
   * Fixed codes 0 to 6 named target, completed, interrupted, progress, appointment, remain and
   * filter, available to subclasses.
   */
  protected static final int target=0;
  protected static final int completed=1;
  protected static final int interrupted=2;
  protected static final int progress=3;
  protected static final int appointment=4;
  protected static final int remain=5;
  protected static final int filter=6;
  
  /**
   * When true, sendMail, exec, play and waitMoment return early and dtmf returns a random choice
   * instead of reading key presses.
   */
  protected boolean virtual=false;
  
  /**
   * Interview mode flags copied from the request at the start of each execution for use by
   * generated subclass code.
   */
  protected boolean capi=false;
  protected boolean cati=false;
  protected boolean cawi=false;
  protected boolean casi=false;
  protected boolean papi=false;
  protected boolean mobi=false;
  protected boolean ivr=false;
  /**
   * Optional listener; when set, many helpers report their name and arguments to it before acting,
   * and global and expvar report declarations.
   */
  private ScriptListener sl;
  /**
   * Script text accumulated by setClientScript and republished as the _client_script variable;
   * executeScriptUncond resets it by passing null.
   */
  private String clientScript="";
  /**
   * 0 while the unconditional part runs, 1 during before, 2 during after and -1 outside any
   * execution; isAfter and the navigation helpers branch on it.
   */
  private int scriptType=-1;
  
// **************************************************************************  
// *****************   POCZ¥TEK ****************   POCZ¥TEK ****************  
// **************************************************************************  

  public ScriptJavaCall() {    
    // Leaves every request-bound field null until an executeScript* call binds them.
    super();
  } 

  /**
   * Binds a request and storage without running a script, creating a new independent page item
   * tagged with the storage's project id and a new single question so helpers that read item or
   * question have objects to use.
   */
  public ScriptJavaCall(RequestContent rq, IMSQuestionaireStorage iqs) {
    this.rq=rq;
    this.item=new WebItemIndependentPage();
    item.getItem().projectId=iqs.getProject().getProject().id;    
    this.question=new WebSingleQuestion();
    // The cast requires an IMSXmlQuestionaireStorage; any other storage implementation fails here
    // with ClassCastException.
    this.iqs=(IMSXmlQuestionaireStorage)iqs;
  }
  
  /**
   * Czy jest u¿ywany skrypt wirtualny
   */
  public boolean isVirtual() {
    return virtual;
  } 
  public void setVirtual(boolean virtual) {
    this.virtual=virtual;
  } 
  
  /**
   * Czy jest ivr
   */
  public boolean isIvr() {
    // Reads the mode from the request on every call rather than from the ivr field.
    return rq.isIvrMode();
  } 
  
  /**
   * Typ aktualnie wykonywanego skryptu
   */
  public int getScriptType() {
    return scriptType;
  } 
  
  public boolean isAfter() {
    // True only while executeScriptAfter runs, because each entry point resets scriptType to -1 in
    // its finally block.
    if (getScriptType()==2) return true; else return false; // after
  } 
  
  protected void setClientScript(String script) {
    // A null argument resets the accumulated text; otherwise the script is appended after a CRLF,
    // so after a reset and appends of "a" and "b" the text is "\r\na\r\nb".
    if (script==null) clientScript="";
    else clientScript=clientScript+"\r\n"+script;
    // The whole accumulated text is republished on each call, overwriting the previous
    // _client_script value for the question.
    GlobalsImpl.putVar(rq,question,"_client_script",clientScript);
  } 
  
  protected void addScriptListener(ScriptListener scriptListener) {
    // Only one listener is held; adding a second replaces the first, and remScriptListener clears
    // it.
    sl=scriptListener;
  }  
  protected void remScriptListener() {
    sl=null;
  }  
  

// *************************************************************************************  
// ********************   PUBLICZNE METODY WYWO£YWANE Z ZEWN¥TRZ ********************   
// *************************************************************************************  
  
  public RequestContent getRq() {
    return rq;
  }  
  
  public IMSEngine getEngine() {
    return engine;
  }  
  
  public WebItem getItem() {
    return item;
  }  
  
  public WebQuestion getQuestion() {
    return question;
  }

  
  /** wywo³anie nie zale¿y od szczegó³ów pytania */
  // 0
  @Override
  public void executeScriptUncond(RequestContent rq, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs)
    throws ScriptRunException,ScriptGoException,ScriptBreakException {
    // Rebinds all request-scoped state first, so this instance can be reused for another question
    // or request.
    this.rq=rq;
    this.item=item;
    this.question=question;
    this.iqs=(IMSXmlQuestionaireStorage)iqs;
    scriptType=0;    
    // Mode flags are refreshed from the request on each run.
    capi=rq.isCapiMode();
    cawi=rq.isCawiMode();
    cati=rq.isCatiMode();
    papi=rq.isPapiMode();
    casi=rq.isCasiMode();
    ivr=rq.isIvrMode();
    // Start time for the duration written to the debug log in the finally block.
    long t1=SystemClock.currentTimeMillis();
    
    try {
      // The engine and a new SetImpl are acquired before any script code so that setAddress and
      // the subclass body can use them.
      engine=rq.getCore().getIMSEngine();
      setImpl=new SetImpl(this);    
      DebugMessage.println("UNCONDITIONAL FOR QUESTION \""+question.getQuestion().innerId+"\"",1);
      //dodanie loopowych zmiennych
      if (item.getItem() instanceof XMLVirtItem) {
        XMLVirtItem vi=(XMLVirtItem)item.getItem();
        HashMap lv=vi.getLoopVars(rq.getQuestionaireLang());
        Iterator itr=lv.keySet().iterator();
        while (itr.hasNext()) {
          String key=(String)itr.next();
          String val=(String)lv.get(key);          
          GlobalsImpl.putVar(rq,question,key,val);
        }        
      }        
      // Clears the SetImpl store for this question and resets the client script before the address
      // prefill and the body; setAddress goes through set(), which needs setImpl created above.
      setImpl.clearStore(question.getXMLScreenQuestion().getQuestion()); 
      setClientScript(null);
      //ustawienie adresu w pytaniu
      setAddress();
      // Subclass body; a ScriptGoException or ScriptBreakException thrown here skips finalizeOrder
      // and propagates to the caller.
      executeUncond();
      // Order changes recorded through order() are applied only after the body completes normally.
      orderImpl.finalizeOrder(); // order change
    } catch (ScriptBreakException be) {
      throw be;
    } finally {
      // Reset unconditionally so isAfter and the helpers see no active phase between runs.
      scriptType=-1;
      // Pushes stored set() values into the request for the question even when the body ended with
      // an exception.
      setImpl.setStoreRQ(question);
      DebugMessage.println("durration="+(SystemClock.currentTimeMillis()-t1),1);
    } 
  }  
    
  /**
   * Resolves the project's store folder, online or offline according to the site, to a real file
   * system path through the engine.
   */
  public String getPath() {
    return engine.getEngine().getRealPath(iqs.getProject().getProject().getStoreFolder(rq.getSite().isOnline()));
  }

  private void setAddress() throws ScriptRunException {
    IMSAddress interviewed=null;
    // Prefill happens only when the session holds an IMSAddress for the interviewee; any other
    // content, including none, leaves the question untouched.
    if (rq.getContent("interviewedId") instanceof IMSAddress) {
      interviewed=(IMSAddress)rq.getContent("interviewedId"); 
    } else {
      return;
    }         
    // Only AddressQuestion questions map to an address field; an index outside
    // 0..getFieldsCount()-1 yields no value.
    if (question instanceof AddressQuestion) {
      int fieldIdx = ((AddressQuestion)question).getAddressFieldIdx();
      String value = (fieldIdx >= 0 && fieldIdx < interviewed.getFieldsCount()) ?
        interviewed.getFieldAsStr(fieldIdx) :
        null;        
      // Blank or missing field values are not written, so an existing answer stays as it is.
      if (value!=null && !value.trim().equals("")) {
        DebugMessage.println("Setting "+question.getQuestion().innerId+" to '"+value+"'",1);
        // Multiple-choice questions take the field as a comma separated list with each item
        // trimmed, so "1, 3" becomes {"1","3"}; other questions get the whole field as one answer
        // written to the current question.
        if (question instanceof WebMultipleQuestion) {
          Vector values=Utility.extractValuesWithTrim(value,",");           
          set((String[])values.toArray(new String[0]),null);
        } else {
          set(new String[] {value},null);
        }
      }
    }       
  }


// ***********************************************************************   
// ***********************  EXECUTE METODY *******************************
// ***********************************************************************   
  
  // 1
  @Override
  public void executeScriptBefore(RequestContent rq, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs)
    throws ScriptRunException,ScriptGoException,ScriptBreakException {
    // Same binding and bracketing as executeScriptUncond but without loop variables, store
    // clearing, client script reset or address prefill.
    this.rq=rq;
    this.item=item;
    this.question=question;
    this.iqs=(IMSXmlQuestionaireStorage)iqs;
    scriptType=1;
    capi=rq.isCapiMode();
    cawi=rq.isCawiMode();
    cati=rq.isCatiMode();
    papi=rq.isPapiMode();
    casi=rq.isCasiMode();
    ivr=rq.isIvrMode();
    long t1=SystemClock.currentTimeMillis();
    try {
      engine=rq.getCore().getIMSEngine();
      setImpl=new SetImpl(this);    
      DebugMessage.println("BEFORE FOR QUESTION \""+question.getQuestion().innerId+"\"",1);
      // finalizeOrder runs only when executeBefore returns normally; a go or break exception skips
      // it.
      executeBefore();
      orderImpl.finalizeOrder(); // order change
    } catch (ScriptBreakException be) {
      throw be;
    } finally {
      scriptType=-1;
      setImpl.setStoreRQ(question);
      DebugMessage.println("durration="+(SystemClock.currentTimeMillis()-t1),1);
    } 
  }  
  
  // 2
  @Override
  public void executeScriptAfter(RequestContent rq, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs)
    throws ScriptRunException,ScriptGoException,ScriptBreakException {
    // After-phase entry point; unlike the other two it neither finalizes order changes nor pushes
    // set() values into the request in its finally block.
    this.rq=rq;
    this.item=item;
    this.question=question;
    this.iqs=(IMSXmlQuestionaireStorage)iqs;
    // scriptType 2 makes isAfter true, which lets set() target questions off the current screen
    // and stops the navigation helpers from skipping the current screen.
    scriptType=2;
    capi=rq.isCapiMode();
    cawi=rq.isCawiMode();
    cati=rq.isCatiMode();
    papi=rq.isPapiMode();
    casi=rq.isCasiMode();
    long t1=SystemClock.currentTimeMillis();
    try {
      engine=rq.getCore().getIMSEngine();
      setImpl=new SetImpl(this);    
      DebugMessage.println("AFTER FOR QUESTION \""+question.getQuestion().innerId+"\"",1);
      executeAfter();
    } finally {
      scriptType=-1;
      DebugMessage.println("durration="+(SystemClock.currentTimeMillis()-t1),1);
    } 
  }  
  
  /** sekcja bezwarunkowa */
  abstract protected void executeUncond() throws ScriptBreakException,ScriptRunException,ScriptGoException;
  
  /** pytanie before*/
  abstract protected void executeBefore() throws ScriptBreakException,ScriptRunException,ScriptGoException;
  
  /** pytanie after*/
  protected void executeAfter() throws ScriptBreakException,ScriptRunException,ScriptGoException {}
  
  

// ***********************************************************************   
// ***************************** INTERNAL ********************************
// ***********************************************************************   

  /**
   * Funkcja wywo³ywana z generowanego programu
   */
  public void _addInclude(String file) {
    // Called from generated code to register a client library; only names ending in .js or .css,
    // compared case-insensitively, are kept and any other name returns silently.
    DebugMessage.println("file="+file,1);
    if (!(file.toLowerCase().endsWith(".js") || file.toLowerCase().endsWith(".css"))) return;
    // The first call in a request creates the list, stores it in the request as _INCLUDES and
    // registers it in the session under "<projectId>.<quest_id>.includes".
    ArrayList libs=(ArrayList)rq.getContent("_INCLUDES");
    if (libs==null) {
      libs=new ArrayList();
      rq.addContent("_INCLUDES",libs);
      rq.addSessionDottedContent(
          rq.getProject().getProject().id+"."+question.getQuestion().quest_id+"."+"includes", libs);
    }
    // Duplicates are skipped, so including the same file twice lists it once.
    if (!libs.contains(file)) {
      libs.add(file);
    }
  }  
  

// ***********************************************************************   
// ********************  PODSTAWOWE PRZEKSZTA£CENIA **********************   
// ***********************************************************************   
  
  /** Konwertuje string na integer  */
  public int ni(String v) {
    // Returns the integer parsed from group 0 of the pattern, an optional minus followed by
    // digits, or 0 when nothing matches; "42" gives 42, while "99999999999" matches but overflows
    // int, so the NumberFormatException yields 0.
    try {
      RE re=new RE("-?\\d+");
      if (!re.match(v)) return 0; 
      return Integer.parseInt(re.getParen(0));
    } catch (NumberFormatException n) {
      return 0; //jakby nie uda³o sie przekonwerotwaæ to wracamy 0
    }
  }
  /** Konwertuje string na double */
  public double nd(String v) {
    try {
      // Commas become dots first, so "3,5" parses as 3.5; the pattern allows an optional
      // fractional part but no exponent or leading plus.
      v=v.replace(',','.');
      RE re=new RE("-?\\d+(\\.\\d+)?");
      if (!re.match(v)) return 0; 
      return Double.parseDouble(re.getParen(0));
    } catch (NumberFormatException n) {
      return 0; //jakby nie uda³o sie przekonwerotwaæ to wracamy 0
    }
  }  
  
  /** Pobranie elemenetu z tablicy bezpiecznie, tj jesli go tam nie ma wracamy pusty napis, a nie b³¹d */
  public String a1(String[] a, int i) {
    // Any out-of-range index, negative included, gives "" instead of an exception; a null element
    // is returned as null.
    try {
      return a[i];
    } catch (ArrayIndexOutOfBoundsException e) {
      return "";
    } 
  } 
  /** Ustawia elemenet w tablicy, str */
  public String[] seta1(String[] a, int idx, String v) {
    // Writes in place and returns the same array when idx is in range; otherwise returns a new
    // array of length idx+1 with the gap filled by "". Example: a of length 2 and idx 4 give
    // length 5 with positions 2 and 3 set to "" and 4 to v, so callers must keep the returned
    // array.
    try {
      a[idx]=v;
      return a;
    } catch (ArrayIndexOutOfBoundsException e) {
      String[] ea=new String[idx+1]; //na sta³e przynajmniej bedzie o jeden wiekszy
      System.arraycopy(a,0,ea,0,a.length);
      for (int i=a.length;i<idx;i++) {
        ea[i]="";
      }
      ea[idx]=v;
      return ea; 
    } 
  } 
  /**
   * Numeric and boolean overloads store the value's toString form, so 2.0 becomes "2.0" and true
   * becomes "true".
   */
  public String[] seta1(String[] a, int idx, int v) {
    return seta1(a,idx,new Integer(v).toString());
  } 
  public String[] seta1(String[] a, int idx, double v) {
    return seta1(a,idx,new Double(v).toString());
  } 
  public String[] seta1(String[] a, int idx, boolean v) {
    return seta1(a,idx,new Boolean(v).toString());
  } 
  /** Powiêksza tablicê o elemenet */
  public String[] _adda(String[] a,int v) {
    // The _adda number and boolean overloads append the value's string form through the String
    // version.
    return _adda(a,new Integer(v).toString());
  } 
  /** Powiêksza tablicê o elemenet */
  public String[] _adda(String[] a,double v) {
    return _adda(a,new Double(v).toString());
  } 
  /** Powiêksza tablicê o elemenet */
  public String[] _adda(String[] a,boolean v) {
    return _adda(a,new Boolean(v).toString());
  } 
  /** Powiêksza tablicê o elemenet */
  public String[] _adda(String[] a1,String[] a2) {
    // Returns a new array holding every element of a1 followed by every element of a2; neither
    // input array is written.
    String[] temp=new String[a1.length+a2.length];
    for (int i=0;i<a1.length;i++) {
      temp[i]=a1[i];
    }
    for (int i=0;i<a2.length;i++) {
      temp[i+a1.length]=a2[i];
    }    
    return temp; 
  } 
  /** Powiêksza tablicê o elemenet */
  public String[] _adda(String[] a,String v) {
    // Copies into an array one longer and puts v in the last slot; the input array is not written.
    String[] temp=new String[a.length+1];
    for (int i=0;i<a.length;i++) {
      temp[i]=a[i];
    }
    temp[a.length]=v;    
    return temp; 
  } 
  /** Powiêksza tablicê o elemenet tablicy */
  public String[][] _adda(String[][] a,String[] v) {
    // Appends the row reference itself, so later changes to v also show in the returned array.
    String[][] temp=new String[a.length+1][];
    for (int i=0;i<a.length;i++) {
      temp[i]=a[i];
    }
    temp[a.length]=v;    
    return temp; 
  } 
  /** Powiêksza tablicê o elemenet tablicy */
  public String[][] _adda(String[][] a,String[][] v) {
    // Concatenates the row references of a and v into a new outer array without copying any row.
    String[][] temp=new String[a.length+v.length][];
    for (int i=0;i<a.length;i++) {
        temp[i]=a[i];
    }
    for (int i=0;i<v.length;i++) {
      temp[a.length+i]=v[i];
    }
    return temp; 
  }
  /** Usuwa elment z tablicy */
  public String[] _rema(String[] a,int v) {
    // The _rema number and boolean overloads remove the string form, so removing the int 2 from
    // {"2","2.0"} drops only "2".
    return _rema(a,new Integer(v).toString());
  } 
  /** Usuwa elment z tablicy */
  public String[] _rema(String[] a,double v) {
    return _rema(a,new Double(v).toString());
  } 
  /** Usuwa elment z tablicy */
  public String[] _rema(String[] a,boolean v) {
    return _rema(a,new Boolean(v).toString());
  } 
  /** Usuwa elmenty a2 z tablicy a1 */
  public String[] _rema(String[] a1,String[] a2) {
    // Removes every occurrence in a1 of any value in a2, comparing with equals, and returns a new
    // array; {"a","b","a"} minus {"a"} gives {"b"}.
    ArrayList temp1=new ArrayList(Arrays.asList(a1));
    ArrayList temp2=new ArrayList(Arrays.asList(a2));
    temp1.removeAll(temp2);    
    return (String[])temp1.toArray(new String[0]); 
  } 
  /** Usuwa elment z tablicy */
  public String[] _rema(String[] a,String v) {
    // ArrayList.remove(Object) drops only the first equal element, so {"a","b","a"} minus "a"
    // gives {"b","a"}.
    ArrayList temp=new ArrayList(Arrays.asList(a));
    temp.remove(v);    
    return (String[])temp.toArray(new String[0]); 
  } 
  /** Usuwa elment z tablicy */
  public String[][] _rema(String[][] a1,String[] a2) {
    // Java arrays compare by identity, so a row is removed only when a2 is the very array object
    // held in a1; a row with equal contents stays.
    ArrayList temp1=new ArrayList(Arrays.asList(a1));
    temp1.remove(a2);
    return (String[][])temp1.toArray(new String[0][]);
  } 
  
  // Sprawdzanie wartosci
  /** aray.find - znajduje wartosc w tablicy    */
  public int arrFind(Object var,double er) throws ScriptRunException {
    // Searches for String.valueOf(er), so the double 2.0 is looked up as "2.0" and does not equal
    // an element "2".
    return arrFind(var, String.valueOf(er));
  }  
  
  /** aray.find - znajduje wartosc w tablicy    */
  public int arrFind(Object var,int er) throws ScriptRunException {
    return arrFind(var, String.valueOf(er));
  }  
  
  /** aray.find - znajduje wartosc w tablicy    */
  public int arrFind(Object var,String er) throws ScriptRunException {
    // Only one-dimensional arrays are accepted; a non-array and an array of arrays raise
    // ScriptRunException with different localized messages.
    if(!var.getClass().isArray()) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.arrFind1"));
    }
    if(var.getClass().getComponentType().isArray()) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.arrFind2"));
    }
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),"find", new Object[] { var, er });
    // The cast expects a String[]; comparison ignores case, the index of the first match is
    // returned and -1 means no element matched.
    String[] a = (String[])var;             
    for (int i=0;i<a.length;i++) {
      if (a[i].equalsIgnoreCase(er)) return i;
    }             
    return -1;
  }
  
  /** aray.sort() - sortuje tablicê dwuwymiarow¹ */
  public String[][] arrSort2(Object var,int direction) throws ScriptRunException {
    // Rejects non-arrays and String[] with distinct messages and sorts only String[][]; any other
    // array type, such as int[][], ends in the third error.
    if(!var.getClass().isArray()) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.arrSort1"));
    }
    if(var instanceof String[]) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.arrSort2"));
    }
    if (var instanceof String[][]) {
      String[][] a = (String[][])var;     
      // direction 1 passes true to ArrSortImpl and any other value passes false.
      return (String[][])(new ArrSortImpl()).sort(a,direction==1);
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.arrSort3"));
  }                

  /** aray.sort() - sortuje tablicê */
  public String[] arrSort(Object var,int direction) throws ScriptRunException {
    // A non-array raises a localized error; an array that is not a String[] fails the cast.
    if(!var.getClass().isArray()) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.arrSort1"));
    }
    return arrSort((String[])var,direction);
  }
  
  /** aray.sort() - sortuje tablicê */
  public String[][] arrSort(String[][] var,int direction) throws ScriptRunException {
    // The listener hears "sorta" for direction 1 and "rsort" for any other value, before the sort
    // happens.
    if (sl!=null) {
      if (direction==1) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "sorta", new Object[] { var });
      else sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "rsort", new Object[] { var });
    }
    return (String[][])(new ArrSortImpl()).sort(var,direction==1);
  }       
  
  /** aray.sort() - sortuje tablicê */
  public String[] arrSort(String[] var,int direction) throws ScriptRunException {
    if (sl!=null) {
      if (direction==1) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "sorta", new Object[] { var });
      else sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "rsort", new Object[] { var });
    }
    return (String[])(new ArrSortImpl()).sort(var,direction==1);
  }      
  
  /** Pobranie elemenetu z tablicy bezpiecznie, tj jesli go tam nie ma wracamy pust¹ tablicê, a nie b³¹d */
  public String[] a2(String[][] a, int i) {
    // An out-of-range row gives an empty array; an in-range row is returned as the stored array
    // object.
    try {
      return a[i];
    } catch (ArrayIndexOutOfBoundsException e) {
      return new String[0];
    } 
  } 
  /** Ustawia elemenet w tablicy wielowymiarowej, str */
  public String[][] seta2(String[][] a, int i, int j, String[] v) throws ScriptRunException {
    // Grows the outer array to i+1 when needed, padding the new middle rows with empty arrays
    // while row i stays null. Example: one row and i=3 give four rows, rows 1 and 2 empty and row
    // 3 set to v. When j is not -1 and row i already exists the call is refused with
    // ScriptRunException; otherwise the row is replaced.
    String[][] ea;
    if (i>=a.length) {
      ea=new String[i+1][]; //na sta³e przynajmniej bedzie o jeden wiekszy
      System.arraycopy(a,0,ea,0,a.length);
      for (int k=a.length;k<i;k++) {
        ea[k]=new String[0];
      }
    } else {
      ea=a;
    }
    if ((j!=-1) && (ea[i]!=null)) {
      throw new ScriptRunException(rq.RES.get("ims.script.ScriptJavaCall.set"));
    }
    ea[i]=v;
    return ea; 
  } 
  /** Ustawia elemenet w tablicy wielowymiarowej, str */
  public String[][] seta2(String[][] a, int i, int j, String v) {
    // With j other than -1 and an existing row, the cell is set through seta1, which may lengthen
    // the row; otherwise the row becomes {v} and j is ignored. Example: seta2({{"a"}},0,2,"x")
    // gives {{"a","","x"}}.
    String[][] ea;
    if (i>=a.length) {
      ea=new String[i+1][]; //na sta³e przynajmniej bedzie o jeden wiekszy
      System.arraycopy(a,0,ea,0,a.length);
      for (int k=a.length;k<i;k++) {
        ea[k]=new String[0];
      }
    } else {
      ea=a;
    }
    if ((j!=-1) && (ea[i]!=null)) { 
      ea[i]=seta1(ea[i],j,v);
    } else {
      ea[i]=new String[] {v};
    }
    return ea; 
  } 
  /** Ustawia elemenet w tablicy wielowymiarowej, int */
  public String[][] seta2(String[][] a, int i, int j, int v) {
    // Numeric overloads store the decimal string, so 7 becomes "7" and 1.5 becomes "1.5".
    return seta2(a,i,j,new Integer(v).toString());
  }   
  /** Ustawia elemenet w tablicy wielowymiarowej, double */
  public String[][] seta2(String[][] a, int i, int j, double v) {
    return seta2(a,i,j,new Double(v).toString());
  }   
  
  

// ***********************************************************************   
// *************************** GO-PROCEDURES *****************************
// ***********************************************************************   

  /** clonowanie */
  public void cloneAddress() throws ScriptRunException {
    // Does nothing when the engine stores no export data for the site. Otherwise the interviewed
    // contact is cloned through InterviewedStatusStorage with the current terminal and the clone
    // replaces interviewedId in the session; any failure is logged and rethrown as
    // ScriptRunException.
    if (!engine.storeExportData(rq.getSite())) return;
    WebProject project=iqs.getProject();
    InterviewedStatusStorage iss=InterviewedStatusStorage.getInterviewStatusStorage(engine,project);
    IMSAddress address=(IMSAddress)rq.getContent("interviewedId");
    try {
      address=iss.cloneContact(address,new Terminal(rq));
      rq.addSessionContent("interviewedId",address);
    } catch (Exception e) {
      DebugMessage.println(e);
      throw new ScriptRunException(this,"Cannot clone interview "+e.getMessage());
    }
  }
  
  /** starttime */
  public void startTime() {
    // Only notifies the listener; it has no other effect in this class.
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "starttime", new Object[0]);
  }
  
  /** maile */
  public void sendMail(String profile,String to) throws ScriptRunException {
    // The listener hears the profile before the virtual check, so virtual runs are still reported;
    // real sending goes through SendMailImpl with the profile alone.
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "sendmail", new Object[] { profile });    
    DebugMessage.println("profile "+profile,1);
    if (isVirtual()) return;
    (new SendMailImpl(this)).sendMail(profile);
  }
  
  public void exec(String cmd) throws ScriptRunException {
    // Virtual and IVR runs skip execution. Utility splits the command line into directory,
    // executable and parameters; a missing directory defaults to "." which the three-argument exec
    // resolves under the project folder, and missing parameters become empty.
    if(isVirtual()) return;
    if (isIvr()) return;
    String dir=Utility.getCmdDir(cmd);
    String params=Utility.getCmdParams(cmd);
    String exec=Utility.getCmdExec(cmd);
    if (dir==null) dir=".";
    if (params==null) params="";
    exec(exec,params,dir);
  } 
  
  public void exec(String cmd, String params) throws ScriptRunException {
    if(isVirtual()) return;
    if (isIvr()) return;
    // Like exec(cmd), except the parameters come from the caller instead of the command line.
    String dir=Utility.getCmdDir(cmd);
    String exec=Utility.getCmdExec(cmd);
    if (dir==null) dir=".";
    if (params==null) params="";
    exec(exec,params,dir);
  } 
  
  /**
   * Stand-alone check that prints how Utility splits sample command lines into directory,
   * executable and parameters; it touches no instance state.
   */
  public static void main(String[] args) {
    try {
      String cmds[]={ 
          "C:\\Program Files\\Acme\\CAPI\\LCMS\\webcati\\ims_virtual\\projects\\conjoint\\notepad.exe test.txt",
          "notepad.exe",
          "notepad.exe test.txt",
          "Odinsp.exe /S 8750",
          "./katalog/notepad.exe test.txt"
      }; 
      for (int i=0;i<cmds.length;i++) {
        System.out.println("\n\n"+cmds[i]+" "+(new File(cmds[i]).getPath()));
        System.out.println("parent "+Utility.getCmdDir(cmds[i]));
        System.out.println("name "+Utility.getCmdExec(cmds[i]));
        System.out.println("params "+Utility.getCmdParams(cmds[i]));        
      }  
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /** exec:  wersja ogólna*/
  public void exec(String file, String params, String dir) throws ScriptRunException {
    // The three-argument form repeats neither the virtual nor the IVR check, and the listener
    // hears every call.
    DebugMessage.println("execute command="+file+", params="+params+" in directory="+dir,1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "exec", new Object[] { file, params, dir });
    // A null directory is routed to the shorter overloads, which supply "." and call back into
    // this method.
    if (dir==null && params==null) {
      exec(file);
      return;
    } else if (dir==null) {
      exec(file,params);
      return;
    } else if (dir==null) {
      dir=engine.getEngine().getRealPath("/ims_virtual/projects/"+item.getItem().projectId+"/");
    } else if (dir.startsWith(".")) {
      dir=engine.getEngine().getRealPath("/ims_virtual/projects/"+item.getItem().projectId+"/"+dir);
    }
    // A missing directory or file only produces a warning in the log; execution still goes ahead.
    if (!new File(dir).exists()) {
      DebugMessage.println("dir not exist "+dir,3);
    }
    if (!new File(dir).isDirectory()) {
      DebugMessage.println("not directory "+dir,3);
    }
    if (!new File(dir,file).exists()) {
      DebugMessage.println("file not exist "+(new File(dir,file).getPath()),3);      
    }
    try {
      // Canonicalization removes the "." segments; if it fails, the path is kept as it was.
      dir=new File(dir).getCanonicalPath();
    } catch (Exception e) {
      DebugMessage.println(e.getMessage(),3); // WARN tylko
    }
    // Editor and CAPI engines launch the program locally with a trailing separator on the
    // directory; other engines emit a _catiExec client call with "/S " placed before the
    // parameters, so the client performs the launch.
    if (engine.getEngine().isQet() || engine.getEngine().isCapi()) {
      if (!dir.endsWith(File.separator)) dir=dir+File.separator;
      try {
        DebugMessage.println("dir="+dir,1);
        (new WinToolkit()).ShellExecute(file,params,dir,true);
      } catch (Exception e) {
        DebugMessage.println(e);
        throw new ScriptRunException(e.getMessage());
      }  
    } else {
      addClientScript("_catiExec(\""+file+"\", \"/S "+params+"\", \""+dir+"\")");
    }
  }
  
  /***************************************************************************/
  /************* CONJOINT ****************************************************/
  /***************************************************************************/
  
  public void conjoint() throws ScriptRunException {
    // Runs conjoint without a question name.
    conjoint(null);
  }
  
  public void conjoint(String qName) throws ScriptRunException {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "conjoint", new Object[] { qName });
    
    // Defaults to the standard executable; the directory is relative, so exec resolves it under
    // the project folder.
    String conjointExec="SMaRTQue.exe";
    String conjointPath="/ims_virtual/projects/"+item.getItem().projectId+"/conjoint/";
    String conjointDir ="./conjoint/";

    try {
      // A per-user counter object named <username>.cjid under the project's conjoint folder is
      // increased when it exists, created otherwise, and then saved back.
      String cjIdPath=conjointPath+rq.getUser().getUsername()+".cjid";
      WebConjointIdObject cjIdObj=null;
      if(engine.getEngine().objectExists(cjIdPath)) {
        cjIdObj=(WebConjointIdObject)engine.getEngine().getObject(new WebUserAdmin(),cjIdPath);
        cjIdObj.increase();
      } else {
        cjIdObj=new WebConjointIdObject();
        cjIdObj.setName(cjIdPath);
      }
      // The id joins the principal id, a literal "0" and the counter, so principal 12 with counter
      // 5 gives "1205"; it becomes the answer of the current question before the program starts.
      String rand=rq.getUser().getPrincipalId()+"0"+cjIdObj.getConjointId();
      engine.getEngine().putObject(new WebUserAdmin(),cjIdObj);
      set(new String[] { rand },question.getQuestion().innerId);
      // If the alternate executable exists in the conjoint folder it gets "/S <id>", followed by
      // the question name when one is given; otherwise the default executable gets the bare id.
      if(engine.getEngine().objectExists(conjointPath+"/Odinsp.exe")) {
        conjointExec="Odinsp.exe";
        if (qName!=null) rand=rand+" "+qName;
        exec(conjointExec,"/S "+rand,conjointDir);
      } else {
        exec(conjointExec,rand,conjointDir);
      }
    } catch (Exception e) {
      // Any failure, including one from exec, is logged and rethrown as a localized
      // ScriptRunException naming the executable.
      DebugMessage.println(e);
      throw new ScriptRunException(this,
          rq.RES.get("ims.script.ScriptJavaCall.conjoint",conjointExec,e.getMessage()));
    }    
  }  
  
  /***************************************************************************/
  /**** ROUTINES *************************************************************/
  /***************************************************************************/

  /** ran - randomizacja */
  public int ran(String max) {
    // Converts with ni, so non-numeric text calls ran(0).
    return ran(ni(max));
  }
  
  /** ran - randomizacja */
  public int ran(int max) {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),"ran", new Object[] { new Integer(max) });
    // Delegates to Utility.random with max passed through unchanged.
    return Utility.random(max);
  }

  /** ran - randomizacja */
  public String[] ran(String[] array) {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),"ran", new Object[] { array });
    // Builds a shuffled copy by repeatedly removing the element at Utility.random(size-1) from the
    // remaining ones and appending it; the input array itself is not written.
    Vector ret=new Vector();
    Vector f=new Vector(Arrays.asList(array));
    while (f.size()>0) {
      int pos=Utility.random(f.size()-1);
      ret.add(f.remove(pos)); 
    }
    return (String[])ret.toArray(new String[0]);
  }
  
  /** ran2 - randomizacja */
  public String[][] ran(String[][] array) {
    // Two-dimensional arrays shuffle whole rows through ran2; rows are moved, never copied.
    return ran2(array);
  } 
  
  /** ran2 - randomizacja */
  public String[][] ran2(String[][] array) {
    // Same shuffle as ran(String[]) but without notifying the listener.
    Vector ret=new Vector();
    Vector f=new Vector(Arrays.asList(array));
    while (f.size()>0) {
      int pos=Utility.random(f.size()-1);
      ret.add(f.remove(pos)); 
    }
    return (String[][])ret.toArray(new String[0][]);
  }
  
  /** round */
  public int round(double val) {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "round", new Object[] { new Double(val) });
    // Math.round gives a long that is narrowed to int; halves round toward positive infinity, so
    // 2.5 gives 3 and -2.5 gives -2.
    return (int)Math.round(val);
  } 
  
  /** round, wersja z prec */
  public double round(double val,int prec) {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "round", new Object[] { new Double(val), new Integer(prec) });
    // Scales by 10^prec, rounds and scales back: round(1.234,2) uses p=100, 123.4 rounds to 123,
    // and the result is 1.23.
    int p=(int)Math.pow(10,prec);
    long ret=Math.round(val*p);
    return ret/(double)p;           
  } 

  /** quota */
  public String[][] quota(String questIds) throws ScriptRunException {
    // Quota lookup without a filter.
    return quota(questIds,null);
  }

  /** quota */
  public String[][] quota(String questIds,String filterId) throws ScriptRunException {
    DebugMessage.println( 
        "("+questIds+", "+filterId+");", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "quota", new Object[] { questIds, filterId });
    // A null id list means the current question; QuotaImpl receives this object both as its owner
    // and as an argument.
    if (questIds==null) questIds=question.getQuestion().innerId;
    return (new QuotaImpl(this)).quota(questIds,filterId,this);
  }

  
  /**
   * Both excl overloads accept the call and do nothing in this class.
   */
  public void excl(int code,String questId) throws ScriptRunException {
  }
 
  public void excl(String what,String questId) throws ScriptRunException {
  }
   
  /**
   * Always fails with ScriptRunException, so a script that calls gorand stops with an error.
   */
  public void gorand(String[] what,String bq) throws ScriptGoRandException, ScriptRunException {
    throw new ScriptRunException("gorand depracted");
  }
  
  /** skipped */
  public boolean skipped(String[] what, String questId) throws ScriptRunException {
    // With no codes listed, the result is whether the whole question is not asked.
    DebugMessage.println( 
        "("+arrToStr(what)+", "+questId+");", 1);
    if (questId==null) questId=question.getQuestion().innerId;
    // An inner id containing L0 is rewritten to the current loop sequence before lookup.
    questId=innerIdLoopFix(questId);
    XMLScreenQuestion xsq=getXsqForInner(questId);
    if (what.length==0) { 
      if (sl!=null) sl.execMethod(xsq.getQuestion(), "skipped", 
          new Object[] { questId });
      return !SkipAskImpl.askQuestion(rq,xsq); 
    }
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "skipped", new Object[] { questId, what });
    WebHashtable wh=SkipAskImpl.getSkipAskDataForId(rq,xsq);
    // If the question itself is not asked, every listed code counts as skipped.
    if (!SkipAskImpl.askQuestion(wh,xsq)) return true; //pytanie niezaskowane
    boolean ret=true;
    // Each entry is a letter and a code: "i<code>" tests an answer and "s<code>" a subquestion,
    // and for type 'O' questions every 'i' becomes 's' in the caller's array. The result is true
    // only if no listed code is asked, so {"i1","i2"} is true only when neither answer 1 nor
    // answer 2 is asked; entries that fail to parse are logged and ignored.
    for (int i=0;i<what.length;i++) {
      try {
        if (xsq.getQuestion().getQuestion().quest_type=='O') what[i]=what[i].replace('i','s');
        Integer code=new Integer(what[i].substring(1)); //kod
        if (what[i].startsWith("i")) { 
          ret&=!SkipAskImpl.askAns(wh,code); 
        }
        if (what[i].startsWith("s")) {
          ret&=!SkipAskImpl.askSub(wh,code);
        }
      } catch (Exception e) {
        DebugMessage.println(e);
      }        
    }  
    return ret;
  }
  
  /** asked */
  public boolean asked(String[] what, String questId) throws ScriptRunException {
    // Mirror of skipped: with no codes it returns whether the question is asked; with codes it is
    // false when the question is not asked and otherwise true if any listed answer or subquestion
    // is asked.
    DebugMessage.println( 
        "("+arrToStr(what)+", "+questId+");", 1);
    if (questId==null) questId=question.getQuestion().innerId;
    questId=innerIdLoopFix(questId);
    XMLScreenQuestion xsq=getXsqForInner(questId);
    if (what.length==0) {
      if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "asked", new Object[] { questId });
      return SkipAskImpl.askQuestion(rq,xsq); 
    } 
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "asked", new Object[] { questId, what });
    WebHashtable wh=SkipAskImpl.getSkipAskDataForId(rq,xsq);
    if (!SkipAskImpl.askQuestion(wh,xsq)) return false; //pytanie niezaskowane
    boolean ret=false;
    for (int i=0;i<what.length;i++) {
      try {
        if (xsq.getQuestion().getQuestion().quest_type=='O') what[i]=what[i].replace('i','s');
        Integer code=new Integer(what[i].substring(1)); //kod
        if (what[i].startsWith("i")) ret|=SkipAskImpl.askAns(wh,code);
        if (what[i].startsWith("s")) ret|=SkipAskImpl.askSub(wh,code);
      } catch (Exception e) {
        DebugMessage.println(e);
      }        
    }  
    return ret;
  }

  /** skip */
  public void skip(String[] what,String questId) throws ScriptRunException {
    DebugMessage.println( 
        "("+arrToStr(what)+", "+questId+");", 1);
    if (questId==null) questId=question.getQuestion().innerId;
    // A single entry of the form L<digits> is a loop token; it is marked with a leading "!"
    // without resolving or loop-fixing the question id.
    if (what.length==1 && (new RE("^L(\\d+)$",RE.MATCH_MULTILINE)).match(what[0])) {
      if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "skip", new Object[] { what[0] });
      SkipAskImpl.setAsk(rq,item,"ask","!"+what[0]);
      return;
    }
    questId=innerIdLoopFix(questId);
    IMSQuestion quest=getQuestionForInner(questId);
    if (what.length==0) {
      if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "skip", new Object[] { questId });
      // Without codes the whole question is marked "!<quest_id>"; with codes each is marked
      // "!<quest_id><code>", so quest_id 17 and "i2" give "!17i2".
      SkipAskImpl.setAsk(rq,item,"ask","!"+quest.quest_id);
      return;
    }
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "skip", new Object[] { questId, what });
    for (int i=0;i<what.length;i++) {
      // Type 'O' questions turn every 'i' into 's' in the caller's array before marking.
      if (quest.quest_type=='O') what[i]=what[i].replace('i','s');
      SkipAskImpl.setAsk(rq,item,"ask","!"+quest.quest_id+what[i]);
    }
  }
  
  /** ask */
  public void ask(String[] what,String questId) throws ScriptRunException { 
    DebugMessage.println( 
        "("+arrToStr(what)+", "+questId+");", 1);
    if (questId==null) questId=question.getQuestion().innerId;
    if (what.length==1 && (new RE("^L(\\d+)$",RE.MATCH_MULTILINE)).match(what[0])) {
      if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "ask", new Object[] { what[0] });
      // Uses the same keys as skip without the "!", so quest_id 17 and "i2" give "17i2".
      SkipAskImpl.setAsk(rq,item,"ask",what[0]);
      return;
    }
    questId=innerIdLoopFix(questId);
    IMSQuestion quest=getQuestionForInner(questId);
    if (what.length==0) {
      if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "ask", new Object[] { questId });
      SkipAskImpl.setAsk(rq,item,"ask",quest.quest_id);
      return; //w przypadku question nie bêdzie podkodów
    }
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "ask", new Object[] { what,questId });
    for (int i=0;i<what.length;i++) {
      if (quest.quest_type=='O') what[i]=what[i].replace('i','s');
      SkipAskImpl.setAsk(rq,item,"ask",quest.quest_id+what[i]);
    }
  }
  
  // go-metody
  /** gotest */
  public void goToTest(String questId) throws ScriptRunException,ScriptGoException {
    DebugMessage.println( 
        "("+questId+");", 1);
    // A null target is an error; the id is loop-fixed before lookup.
    if (questId==null) throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.go1"));
    questId=innerIdLoopFix(questId);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "go", new Object[] { questId });
    // warunek 1 - musi istnieæ pytanie sprawdzany przez engine navigation
    IMSItem imsItem=ScreenNavigation.getScreenNavigation(engine,iqs).getItemForInnerId(rq,questId);
    // The target must resolve through screen navigation, otherwise a notfound error names it.
    if (imsItem==null) throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.notfound",questId));  
    // warunek 2 - nie mo¿na skakaæ na obecny - bêdzie pêtla
    if ((!isAfter()) && (imsItem.id.equals(item.getItem().id))) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.go4")); 
    try {
      // The target screen is loaded before the current one is skipped, so a failed load leaves the
      // current screen's ask state as it was.
      WebItem item=iqs.getScreen(imsItem.site+imsItem.launch,rq.getUser(),rq.getQuestionaireLang());
      
      // Outside the after phase, every question of the current screen is marked skipped before the
      // jump.
      if (!isAfter()) skipCurrScreen();
      // The go exception carries the target screen and inner id; its own catch rethrows it so the
      // generic handler below does not turn it into a ScriptRunException.
      throw new ScriptGoException(item,questId);
    } catch (ScriptGoException e) {
      throw e; //bo nie chcemy go przechwyciæ
    } catch (Exception e) {
      DebugMessage.println(e);
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.notfoundreason",questId,e.getMessage()));
    } 
  }
  
  /**
   * Calls skip with no codes for each question on the current screen; the first failure is logged
   * and ends the loop without an error reaching the caller.
   */
  private void skipCurrScreen() {
    try {
      WebQuestion[] quests=getQuestionsForItem();
      for (int i=0;i<quests.length;i++) {
        skip(new String[0],quests[i].getQuestion().innerId);
      } 
    } catch (Exception e) {
      DebugMessage.println(e);
    }
  }
  
  // ³adowanie tylko pytañ z bie¿¹cego screena
  private WebQuestion[] getQuestionsForItem() {
    // Requires the current item to be a WebItemIndependentPage; questions that fail to load are
    // logged and left out of the result.
    Vector<WebQuestion> ret=new Vector<WebQuestion>();
    WebItemIndependentPage page=(WebItemIndependentPage)item;
        XMLScreenQuestion[] xsq=page.getXMLScreen().getQuestions(); //normalny screen
        for (int q=0;q<xsq.length;q++) {
          try {
          WebQuestion quest=iqs.getQuestionForId(xsq[q].getQuestion().getQuestId(),rq.getUser(),rq.getQuestionaireLang());
          ret.add(quest);
          } catch (Exception e) {
            DebugMessage.println(e);
          }
        }
    return ret.toArray(new WebQuestion[0]);
  }
  
  public void goToApp() throws ScriptBreakException {
    goToApp(null);
  }
  
  /**
   * Emits _goToApp('<start>') to the client, where a null start is written as 'null', then ends
   * the script with break code 'A'; unlike the other break helpers it does not skip the current
   * screen.
   */
  public void goToApp(String start) throws ScriptBreakException {
    DebugMessage.println("goToApp("+start+");", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "goapp", new Object[] { start });    
    addClientScript("_goToApp('"+start+"');");
    throw new ScriptBreakException("goToApp();",'A');
  }
  
  /**
   * Always fails with ScriptRunException, like gorand.
   */
  public void goToNSW() throws ScriptRunException {
    throw new ScriptRunException("gorand depracted");
  }

  /** gobreak */
  public void goBreak() throws ScriptBreakException  {
    // The break helpers share one pattern: notify the listener, skip the current screen unless in
    // the after phase, then throw ScriptBreakException with a one-letter code; goBreak uses 'M'.
    DebugMessage.println("();", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "gobreak", new Object[] {});    
    if (!isAfter()) skipCurrScreen(); // na after nie
    throw new ScriptBreakException("goBreak();",'M');
  }
  
  /** gostop */
  public void goStop() throws ScriptBreakException {
    goStop(null);
  }
  /** gostop */
  public void goStop(String intCode) throws ScriptBreakException {
    // The code is the first character of intCode, or 'I' when it is null or empty, so "X9" gives
    // 'X'.
    DebugMessage.println("("+intCode+");", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "gostop", new Object[] {});    
    if (!isAfter()) skipCurrScreen(); // na after nie
    throw new ScriptBreakException("goStop();",(intCode==null || intCode.length()==0)?'I':intCode.charAt(0));
  }
  
  /** goquota */
  public void goQuota() throws ScriptBreakException  {
    // Same pattern as goBreak with code 'Q'.
    DebugMessage.println("();", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "goquota", new Object[] {});    
    if (!isAfter()) skipCurrScreen(); // na after nie
    throw new ScriptBreakException("goQuota();",'Q');
  }
  
  /** gorefuse */
  public void goRefuse() throws ScriptBreakException  {
    // Same pattern as goBreak with code 'R'.
    DebugMessage.println("();", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "gorefuse", new Object[] {});    
    if (!isAfter()) skipCurrScreen(); // na after nie
    throw new ScriptBreakException("goRefuse();",'R');
  }
  
  /** goend */
  public void goToEnd() throws ScriptBreakException  {
    // Same pattern as goBreak with code 'E'; breakTo also calls it when no item follows the
    // folder.
    DebugMessage.println("();", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "goend", new Object[] {});    
    if (!isAfter()) skipCurrScreen(); // na after nie
    throw new ScriptBreakException("goToEnd();",'E');
  }
  
  /** gobusy */
  public void goBusy() throws ScriptBreakException  {
    // Same pattern as goBreak with code 'B'.
    DebugMessage.println("();", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "gobusy", new Object[] {});    
    if (!isAfter()) skipCurrScreen(); // na after nie
    throw new ScriptBreakException("goBusy();",'B');
  }
  
  /** gonoans */
  public void goNoAns() throws ScriptBreakException  {
    // Same pattern as goBreak with code 'N'.
    DebugMessage.println("();", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "gonoans", new Object[] {});    
    if (!isAfter()) skipCurrScreen(); // na after nie
    throw new ScriptBreakException("goNoAns();",'N');
  }

  /** isans */
  public boolean isAns(String cond,String questIds) throws ScriptRunException {
    // Default comparison operator is "=".
    return isAns(cond,questIds,"=");
  }
  /** isans - wersja rozszerzona, z operatorem */
  public boolean isAns(String cond,String questIds,String op) throws ScriptRunException {
    DebugMessage.println( 
        "("+cond+", "+questIds+");", 1);
    // A null id list means the current question, and the listener event name is the operator
    // itself.
    if (questIds==null) questIds=question.getQuestion().innerId;
    questIds=innerIdLoopFix(questIds);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        op, new Object[] { questIds, cond });    
    // IsAnswerImpl interprets the condition, the question list and the operator.
    return isAnswerImpl.f_isAnsForQuestions(cond,questIds,op);
  } 
  
  /** isans - wersja rozszerzona, z operatorem */
  public boolean isAns(int code,String questIds,String op) throws ScriptRunException {
    // The code is passed as its decimal string, so 3 becomes "3".
    return isAns(String.valueOf(code),questIds,op);
  } 
  
  /** set  */
  public void set(String[] s,String quest) throws ScriptRunException {
    DebugMessage.println( 
        "("+arrToStr(s)+", "+quest+");",1);
    // A null target means the current question.
    if (quest==null) quest=question.getQuestion().innerId;
    // The target must be a lowercase identifier of letters, digits and underscores not starting
    // with a digit, so "Q1" or "q-1" is rejected with the invalidparam message.
    RE re=new RE("^([a-z_][a-z0-9_]*)$",RE.MATCH_MULTILINE);   
    if (!re.match(quest)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",quest));
    quest=re.getParen(0);
    // Loop-fix and lookup happen after validation; getVarSub gives the subquestion code when the
    // name denotes one, or null.
    quest=innerIdLoopFix(quest);
    XMLScreenQuestion xsq=getXsqForInner(quest);
    Integer sub=xsq.getQuestion().getVarSub(quest);
    // Before the after phase only questions on the current screen may be set; otherwise the error
    // lists the inner ids that are on the screen.
    if (!isAfter()) {
      //set tylko dla pytañ z bie¿¹cego screena
      XMLScreen xs=((WebItemIndependentPage)item).getXMLScreen();
      if (xs.getQuestionForInnerId(xsq.getQuestion().getInnerId())==null) { // nie ma na screenie
        ArrayList<String> ava=new ArrayList<String>();
        for (int q=0;q<xs.getQuestions().length;q++) {
          ava.add(xs.getQuestions()[q].getQuestion().getInnerId());
        }
        throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.setans",ava.toString()));
      }
    }
    // The containment check after the loop keeps a single _setChanged call per question, even when
    // set is called repeatedly.
    String script="_setChanged('"+xsq.getQuestion().getInnerId()+"');";
    // Each value is stored separately through SetImpl with the same subquestion code; an empty
    // array stores nothing but still adds the client call.
    for (int i=0;i<s.length;i++) {
      if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "set", new Object[] { s[i],quest });    
      setImpl.set(s[i],sub,xsq,this);
    }
    if (!containsClientScript(script)) addClientScript(script);
  }
  
  /** size */
  public int getQuestSize(String param) throws ScriptRunException {
    // Accepts "name.size" and returns the length of that question's answer list on its screen
    // question, so five defined answers give 5.
    DebugMessage.println( 
        "("+param+");", 1);
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.size$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "size", new Object[] { param });    
    return getXsqForInner(param).getAnswers().length;
  }   
  
  /** len */
  public int getQuestLen(String param) throws ScriptRunException {
    // Accepts "name.len" and counts the answers IsAnswerImpl.f_getAns returns for the question.
    DebugMessage.println( 
        "("+param+");", 1);
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.len$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "len", new Object[] { param });    
    return isAnswerImpl.f_getAns(param).length;
  }

  /** aw */
  public boolean getAW(String param) throws ScriptRunException {
    // The .aw and .nw forms are validated the same way and delegated to IsAnswerImpl.
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.aw$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "aw", new Object[] { param });    
    return isAnswerImpl.f_getAW(param);
  }

  /** nw */
  public boolean getNW(String param) throws ScriptRunException {
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.nw$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "nw", new Object[] { param });    
    return isAnswerImpl.f_getNW(param);
  }  
  
  /** nk */
  public boolean getNK(String param) throws ScriptRunException { 
    // Always false in this class.
    return false;
  }
  
  public double getQuestVal(String param) throws ScriptRunException {
    // Returns the first answer converted with nd, so "3,5" gives 3.5, or 0 when there is no
    // answer.
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.val$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "val", new Object[] { param });    
    String[] ret=isAnswerImpl.f_getAns(param);
    if (ret.length>0) {
      return nd(ret[0]);
    }  
    return 0;
  }       
  
  /** ans - uniwersalne */
  public String[] getQuestAns(String param,boolean sort) throws ScriptRunException { //get
    DebugMessage.println( 
        "("+param+", "+sort+");", 1);
    // Returns IsAnswerImpl's answers for "name.ans".
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.ans$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "ans", new Object[] { param });    
    return isAnswerImpl.f_getAns(param);
  }  
  
  /** txt - uniwersalne */
  public String[] getQuestTxt(String param,boolean sort) throws ScriptRunException { //get
    DebugMessage.println( 
        "("+param+", "+sort+");", 1);
    // Returns IsAnswerImpl's answer texts for "name.txt".
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.txt$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "txt", new Object[] { param });    
    return isAnswerImpl.f_getTxt(param);
  }  
  
  /** type */
  public String getQuestType(String param) throws ScriptRunException { //get
    DebugMessage.println( 
        "("+param+");", 1);
    // Returns the question's type character as a one-character string.
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.type$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "type", new Object[] { param });    
    return String.valueOf(getQuestionForInner(param).quest_type);
  }  
  
  /** title */
  public String getQuestTitle(String param) throws ScriptRunException { //get
    DebugMessage.println( 
        "("+param+");", 1);
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.title$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "title", new Object[] { param });    
    
    XMLScreenQuestion xsq=getXsqForInner(param);
      
      // For a subquestion variable, the subquestion's text in the questionnaire language is
      // returned with markup stripped by getInnerText; an unknown code, or a variable on a
      // question without subquestions, is an error. Plain names return the question title.
      Integer sub=xsq.getQuestion().getVarSub(param);
      if (sub!=null) {
        if (xsq.isSubQuest()) {
          XMLSubQuest sq=xsq.getSubForCode(sub);
          if (sq==null) {
            throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.title1",String.valueOf(sub),param));
          }  
          return Utility.getInnerText(sq.getText(rq.getQuestionaireLang()));
        } else {
          throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.title2",param));
        }  
      }
      return Utility.getInnerText(xsq.getQuestion().getTitle(rq.getQuestionaireLang()));
  }    
  
  /** getTextForCode */
  public String getTextForCode(String param) throws ScriptRunException { //get
    DebugMessage.println( 
        "("+param+");", 1);
    // Parses "name.code", so "q1.3" gives question q1 and code "3", and returns the text
    // IsAnswerImpl holds for that answer.
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.(\\d+)$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    String codeId=re.getParen(2);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "code", new Object[] { param, codeId });    
    return isAnswerImpl.getTxtForAns(param,codeId);
  }    
  
  /** pytanie.time */
  public Interval getTime(String param) throws ScriptRunException {
    DebugMessage.println( 
        "("+param+");", 1);
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.time$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    
    XMLScreenQuestion xsq=getXsqForInner(param);
    // Subquestion variables are validated as in getQuestTitle before any time is summed.
    Integer sub=xsq.getQuestion().getVarSub(param);
    if (sub!=null) {
      if (xsq.isSubQuest()) {
        XMLSubQuest sq=xsq.getSubForCode(sub);
        if (sq==null) {
          throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.title1",String.valueOf(sub),param));
        }  
      } else {
        throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.title2",param));
      }  
    }

    if (sl!=null) sl.execMethod(xsq.getQuestion(), "time", new Object[] { param });    
    
    // Per-question data lives in dotted request content under "<projectId>.<questId>"; without a
    // WebHashtable there the time is 0.
    String qsp = rq.getProject().getProject().id+"."+xsq.getQuestion().getQuestId();
    Object obj = rq.getDottedContent(qsp);
    if (!(obj instanceof WebHashtable))  return new Interval(0);
    WebHashtable wh = (WebHashtable)obj;
    
    Interval ret = new Interval();
    Enumeration<String> en = wh.keys();
    // Adds the latency stored under each key's ".latency" entry. For a subquestion only keys equal
    // to the code or starting with "<code>_" count, so with code 3 the keys "3" and "3_1" are
    // summed but "30" is not.
    while (en.hasMoreElements()) {
      String key=en.nextElement();
      if (sub!=null && !key.equals(sub.toString()) && 
         !key.startsWith(sub.toString()+"_")) continue;
      // The latency must be a TimeEx; keys without one are skipped.
      TimeEx latency = (TimeEx)rq.getDottedContent(qsp+"."+key+".latency");
      if (latency!=null) {
        Interval add = new Interval(Utility.getLong(latency));
        DebugMessage.println(key+" add="+add,1);
        ret = ret.add(add);
      }
    }
    DebugMessage.println("time ret="+ret,1);
    return ret;
  }
  
  /** funkcja global ma na celu ustawienie zmiennej globalnej PER INTERVIEW */
  public void global(String name,double val) throws ScriptRunException {
    // Primitive overloads box the value and go through global(String,Object).
    global(name,new Double(val));
  } 
  /** funkcja global ma na celu ustawienie zmiennej globalnej PER INTERVIEW */
  public void global(String name,boolean val) throws ScriptRunException {
    global(name,new Boolean(val));
  } 
  /** funkcja global ma na celu ustawienie zmiennej globalnej PER INTERVIEW */
  public void global(String name,int val) throws ScriptRunException {
    global(name,new Integer(val));
  }     
  /** funkcja global ma na celu ustawienie zmiennej globalnej PER INTERVIEW */
  public void global(String name,Object val) throws ScriptRunException {
    // A null name or value is rejected; the special names below are matched ignoring case.
    if (name==null || val==null) throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.global"));
    DebugMessage.println( 
        "(\""+name+"\", \""+val.toString()+"\");", 1);
    if (sl!=null) sl.pubDeclare(question.getXMLScreenQuestion().getQuestion(),name,val);    
    // interview_progress is stored as a question variable, and Integer values also update the init
    // globals.
    if (name.equalsIgnoreCase("interview_progress")) {
      GlobalsImpl.putVar(rq,question,"interview_progress",val);
      if (val instanceof Integer) {
        GlobalsImpl.getInitGlobals(rq).put("interview_progress",val);
      }  
    } else if (name.equalsIgnoreCase("language")) {
      // language must contain an ll_CC pair such as "pl_PL", which becomes the questionnaire
      // Locale; an empty string is ignored and any other text throws IllegalStateException rather
      // than ScriptRunException.
      RE re=new RE("([a-z]{2})_([A-Z]{2})");
      if (val.equals("")) return;
      if (!re.match(String.valueOf(val))) throw new IllegalStateException("Invalid language "+val);
      rq.setQuestionaireLang(new Locale(re.getParen(1),re.getParen(2)));
    } else if (name.equalsIgnoreCase("target_user")) {
      // target_user changes only when it differs from the interviewee's current target: the
      // in-memory address gets the new value, the stored address is updated and globals
      // re-initialised when export data is stored, and the address is put back in the session.
      // Storage failures are only logged.
      IMSAddress interviewed=null;
      if (rq.getContent("interviewedId") instanceof IMSAddress) {
        interviewed=(IMSAddress)rq.getContent("interviewedId");
        if (!Utility.equalsWithNull(interviewed.target,val)) {
          DebugMessage.println("set target_user="+val,1);
          interviewed.target=String.valueOf(val);
          if (engine.storeExportData(rq.getSite())) {
            try {
              IMSResultStorage irs=engine.getResultStorage(iqs.getProject().projectId);
              IMSAddress address=irs.getAddress(interviewed.addressId);              
              address.target=String.valueOf(val);
              irs.updateAddress(address,rq.getUser().getUsername());
              GlobalsImpl.init(rq,interviewed); //wymuszenie nadpisania
            } catch(Exception e) {
              DebugMessage.println(e);
            }
          }
          rq.addSessionContent("interviewedId",interviewed); 
        }
      }   
    } else if (name.equalsIgnoreCase("respdbid")) {
      // respdbid follows the same path as target_user, using the respondent database id.
      IMSAddress interviewed=null;
      if (rq.getContent("interviewedId") instanceof IMSAddress) {
        interviewed=(IMSAddress)rq.getContent("interviewedId");
        if (!Utility.equalsWithNull(interviewed.getRespDbId(),val)) {
          DebugMessage.println("setRespDbId="+val,1);
          interviewed.setRespDbId(String.valueOf(val));
          if (engine.storeExportData(rq.getSite())) {
            try {
              IMSResultStorage irs=engine.getResultStorage(iqs.getProject().projectId);
              IMSAddress address=irs.getAddress(interviewed.addressId);              
              address.setRespDbId(String.valueOf(val));
              irs.updateAddress(address,rq.getUser().getUsername());
              GlobalsImpl.init(rq,interviewed); //wymuszenie nadpisania
            } catch(Exception e) {
              DebugMessage.println(e);
            }
          }
          rq.addSessionContent("interviewedId",interviewed); 
        }
      }   
    } else if (GlobalsImpl.getInitGlobals(rq).containsKey(name)) {
      // Names already present in the init globals are overwritten there; any other name becomes a
      // global for the question.
      GlobalsImpl.getInitGlobals(rq).put(name,val);
    } else {
      GlobalsImpl.putGlobal(rq,question,name,val);
    }  
  }

  /**
   * Progress is the current screen position over the total number of screens, in percent. The
   * position starts as the item's sequence and is replaced by the sequence under the session's
   * screen order when that lookup succeeds; position 5 of 20 screens gives 25.0. If the screen
   * list cannot be read, 0 is returned.
   */
  private double calcIntProgress() {
    int max_screens;
    int current;
    double percent=0;
    try {
      max_screens = iqs.getScreens().length;
      current = item.getItem().sequence;

      if (iqs instanceof IMSXmlQuestionaireStorage) {
        try {
          WebHashtable order = ScreenNavigation.getOrder(rq, 
                                            iqs.getProject().getProject());
          current = iqs.getPxs().getSequence(
            (XMLItem)item.getItem(), order);
        } catch (Exception e) {
          DebugMessage.println(e);
        } 
      } 
    } catch (Exception e) {
      DebugMessage.println(e);
      return percent;
    } 
   
    percent = (100.0 * current) / max_screens;
    return percent;
  }  
  

  /** priv - pobiera wartoœæ zmiennej  */
  public boolean privBoolean(String name) throws ScriptRunException {
    // Each privX accessor returns the variable only when it holds exactly that type; a missing
    // variable or a different type raises a localized error naming the expected type.
    Object ret=GlobalsImpl.getVar(rq,name);
    if (ret instanceof Boolean) {
      return ((Boolean)ret).booleanValue();
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.priv","Boolean",name));        
  }  

  /** priv - pobiera wartoœæ zmiennej  */
  public int privInt(String name) throws ScriptRunException {
    Object ret=GlobalsImpl.getVar(rq,name);
    if (ret instanceof Integer) {
      return ((Integer)ret).intValue();
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.priv","Integer",name));        
  }    
  
  /** priv - pobiera wartoœæ zmiennej  */
  public double privDouble(String name) throws ScriptRunException {
    Object ret=GlobalsImpl.getVar(rq,name);
    if (ret instanceof Double) {
      return ((Double)ret).doubleValue();
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.priv","Double",name));        
  }   

  /** priv - pobiera wartoœæ zmiennej  */
  public ims.script.types.Date privDate(String name) throws ScriptRunException {
    Object ret=GlobalsImpl.getVar(rq,name);
    if (ret instanceof ims.script.types.Date) {
      return (ims.script.types.Date)ret;
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.priv","Date",name));        
  }  

  /** priv - pobiera wartoœæ zmiennej  */
  public ims.script.types.Time privTime(String name) throws ScriptRunException {
    Object ret=GlobalsImpl.getVar(rq,name);
    if (ret instanceof ims.script.types.Time) {
      return (ims.script.types.Time)ret;
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.priv","Time",name));        
  }  

  /** priv - pobiera wartoœæ zmiennej  */
  public ims.script.types.Timestamp privTimestamp(String name) throws ScriptRunException {
    Object ret=GlobalsImpl.getVar(rq,name);
    if (ret instanceof ims.script.types.Timestamp) {
      return (ims.script.types.Timestamp)ret;
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.priv","Timestamp",name));        
  } 

  /** priv - pobiera wartoœæ zmiennej  */
  public ims.script.types.Interval privInterval(String name) throws ScriptRunException {
    Object ret=GlobalsImpl.getVar(rq,name);
    if (ret instanceof ims.script.types.Interval) {
      return (ims.script.types.Interval)ret;
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.priv","Interval",name));        
  }

  /** priv - pobiera wartoœæ zmiennej  */
  public Object priv(String name) throws ScriptRunException {
    // Accepts any non-null value; the error for a missing variable names String.
    Object ret=GlobalsImpl.getVar(rq,name);
    if (ret==null) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.priv","String",name));
    } else {
      return ret;
    }
  }
  
  /** funkcja generyczna s³u¿¹ca pobraniu "publicznej" wartoœci zmiennej */
  private Object getPub(String name) {
    // The general public value is read first, but these names override it: interview_progress is
    // computed, contact_length is derived from the init globals, and target_user, target_count and
    // respdbid come from the session interviewee.
    Object ret=GlobalsImpl.getPub(rq,rq.getProject().getProject().id,name);
    if (name.equalsIgnoreCase("interview_progress")) {
      // Rounds calcIntProgress to the nearest int, so 24.6 gives 25.
      return new Integer((int)Math.round(calcIntProgress()));
    } else if (name.equalsIgnoreCase("contact_length")) {
      try { 
        WebHashtable init=GlobalsImpl.getInitGlobals(rq);
        Timestamp contact_time = (Timestamp)init.get("contact_time");
        Interval contact_length = (Interval)init.get("contact_length");
        // Elapsed time since contact_time plus the stored contact_length; any failure, such as a
        // missing init value, yields a zero Interval.
        Interval len = new Interval(SystemClock.currentTimeMillis()- contact_time.getTime()+contact_length.getTime());
        len.add(contact_length);
        DebugMessage.println("contact_time="+contact_time+", contact_length="+contact_length+", ret="+len,1);
        return len;
      } catch (Exception e) {
        DebugMessage.println(e);
      }  
      return new Interval(0);
    } else if (name.equalsIgnoreCase("target_user")) {
      IMSAddress interviewed=null;
      if (rq.getContent("interviewedId") instanceof IMSAddress) {
        interviewed=(IMSAddress)rq.getContent("interviewedId");        
        return StringUtils.killNull(interviewed.target);
      }
      return ""; 
    } else if (name.equalsIgnoreCase("target_count")) {
      IMSAddress interviewed=null;
      if (rq.getContent("interviewedId") instanceof IMSAddress) {
        interviewed=(IMSAddress)rq.getContent("interviewedId");        
        return new Integer(interviewed.target_count);
      }
      // Without an interviewee target_count returns "" rather than an Integer, so pubInt on it
      // raises the type error.
      return ""; 
    } else if (name.equalsIgnoreCase("respdbid")) {
      IMSAddress interviewed=null;
      if (rq.getContent("interviewedId") instanceof IMSAddress) {
        interviewed=(IMSAddress)rq.getContent("interviewedId");        
        return StringUtils.killNull(interviewed.getRespDbId());
      }
      return ""; 
    }      
    return ret;
  }
  
  /** pub - boolean */
  public boolean pubBoolean(String name) throws ScriptRunException {
    // The typed pub accessors map a missing value to a default (false, 0 or a new object of the
    // type) and any other type to a localized error.
    Object ret=getPub(name);
    if (ret instanceof Boolean) {
      return ((Boolean)ret).booleanValue();
    } else if (ret==null) return false;
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Boolean",name));
 
  }  
  
  /** pub - integer */
  public int pubInt(String name) throws ScriptRunException {
    Object ret=getPub(name);
    if (ret instanceof Integer) {
      return ((Integer)ret).intValue();
    } else if (ret==null) return 0;
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Integer",name));
  }    
  
  /** pub - double */
  public double pubDouble(String name) throws ScriptRunException {
    Object ret=getPub(name);
    if (ret instanceof Double) {
      return ((Double)ret).doubleValue();
    } else if (ret==null) return 0;
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Double",name));
  }   

  /** pub - date */
  public ims.script.types.Date pubDate(String name) throws ScriptRunException {
    Object ret=getPub(name);
    if (ret instanceof ims.script.types.Date) {
      return (ims.script.types.Date)ret;
    } else if (ret==null) return new ims.script.types.Date();
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Date",name));
  } 

  /** pub - time */
  public ims.script.types.Time pubTime(String name) throws ScriptRunException {
    Object ret=getPub(name);
    if (ret instanceof ims.script.types.Time) {
      return (ims.script.types.Time)ret;
    } else if (ret==null) return new ims.script.types.Time();
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Time",name));
  } 

  /** pub - timestamp */
  public ims.script.types.Timestamp pubTimestamp(String name) throws ScriptRunException {
    Object ret=getPub(name);
    if (ret instanceof ims.script.types.Timestamp) {
      return (ims.script.types.Timestamp)ret;
    } else if (ret==null) return new ims.script.types.Timestamp();
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Timestamp",name));
  } 

  /** pub - interval */
  public ims.script.types.Interval pubInterval(String name) throws ScriptRunException {
    Object ret=getPub(name);
    if (ret instanceof ims.script.types.Interval) {
      return (ims.script.types.Interval)ret;
    } else if (ret==null) return new ims.script.types.Interval();
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Interval",name));
  }  

  /** pub - array */
  public Object pubArr(String name) throws ScriptRunException {
    Object ret=getPub(name);
    if (ret!=null && ret.getClass().isArray()) {
      return ret;
    } else if (ret==null) {
      // A missing array is replaced by an empty array shaped like the declared type: String[0][0]
      // for arrays of arrays and String[0] otherwise; an undeclared name is an error.
      Class clazz=iqs.getPubDecl(name);
      if (clazz==null) throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Array",name));
      if (clazz.getComponentType().isArray()) {
        return new String[0][0];
      } else {
        return new String[0];
      }
    } 
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.pub","Array",name));
  }
  
  /** pub, string */
  public String pub(String name) throws ScriptRunException {
    Object ret=getPub(name);
    // A null value gives ""; anything else gives its toString form.
    if (ret==null) return ""; else return ret.toString();
  }
  
  /** expvar */        
  public void expvar(String name,double val) throws ScriptRunException {
    // Primitive overloads box the value before storing it.
    expvar(name,new Double(val));
  } 
  /** expvar */
  public void expvar(String name,boolean val) throws ScriptRunException {
    expvar(name,new Boolean(val));
  }   
  /** expvar */
  public void expvar(String name,int val) throws ScriptRunException {
    expvar(name,new Integer(val));
  }     
  /** expvar */
  public void expvar(String name, Object val) throws ScriptRunException {
    DebugMessage.println( 
        "(\""+name+"\", \""+(val.getClass().isArray()?arrToStr(val):val.toString())+"\");", 1);
    // Stores the value as a question variable and reports it to the listener as a variable
    // declaration rather than a method call.
    if (sl!=null) sl.varDeclare(question.getXMLScreenQuestion().getQuestion(),name,val);    
    GlobalsImpl.putVar(rq,question,name,val);  
  }    
  
  /** order */
  public void setOrder(String[] param,String questId) throws ScriptRunException { //set
    DebugMessage.println( 
        "("+questId+");", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "order", new Object[] { param,questId });
    
    try {
      // The id is not loop-fixed here; the item is looked up by inner id and then reloaded by its
      // id, and it must be a folder.
      IMSItem item=iqs.getItemForInnerId(questId);
      
      if(item!=null) {
        item=iqs.getItemForId(item.id);
      }
      
      if(!(item instanceof XMLFolder)) throw new ScriptRunException(rq.RES.get(
          "ims.script.FunCallSyntaxChecker.WTF4",questId,"order"));
      
      XMLFolder folder=(XMLFolder)item;
      // security stuff
      HashMap<String,XMLItem> screensIn=new HashMap<String,XMLItem>();
      for (int i=0;i<folder.getScreenLength();i++) {
        XMLItem xi=folder.getScreen(i);
        screensIn.put(xi.innerId,xi);
      }
      // Walks up the parents of the running item, so reordering a folder that contains the running
      // screen is refused.
      IMSItem check=this.item.getItem();
      while (check.parentId!=null) {
        if (check.parentId.equals(item.id)) {
          throw new ScriptRunException(rq.RES.get("ims.script.ScriptJavaCall.notinfolder",questId));
        }  
        check=iqs.getItemForId(check.parentId);
      }
      ArrayList<String> screens=new ArrayList<String>();
      ArrayList<String> loops=new ArrayList<String>();
      // Each param is a child screen's inner id or, for a loop, the sequence number of a loop
      // element; {"q2","q1"} stores those screens in that order, and {"3","1"} in a loop stores
      // the elements with sequences 3 and 1. Anything else is an error.
      for (int i=0;i<param.length;i++) {
        XMLItem ri=screensIn.get(param[i]);
        if (ri==null) {
          if (Utility.Str2Integer(param[i])!=null && (folder instanceof XMLLoop)) {
            XMLLoop loop=(XMLLoop)item;
            int sequence=Utility.Str2Integer(param[i]);
            XMLLoopElem xle=null;
            for (int s=0;s<loop.getLoopCount();s++) {
              if (loop.getLoopElements()[s].sequence==sequence) {
                xle=loop.getLoopElements()[s];
                break;
              }
            }
            if (xle!=null) {
              loops.add(xle.id); //dodaj loop elem
            } else {
              throw new ScriptRunException(rq.RES.get("ims.script.FunCallSyntaxChecker.WTF4",param[i],"order"));
            }  
          } else {
            throw new ScriptRunException(rq.RES.get("ims.script.ScriptJavaCall.notinfolder",param[i]));
          }  
        } else {
          screens.add(ri.id);
        }
      }
      // Screen ids go under SCREEN_<folderId> and loop element ids under ELEM_<folderId>, each
      // joined with ";"; an empty list is not stored.
      WebHashtable wh=new WebHashtable();
      if (screens.size()>0) wh.put("SCREEN_"+item.id,
          Utility.arrayToStr(screens.toArray(new String[0]),";"));
      if ((folder instanceof XMLLoop)
          && (loops.size()>0)) wh.put("ELEM_"+item.id,
          Utility.arrayToStr(loops.toArray(new String[0]),";"));
      ScreenNavigation.setOrder(rq,rq.getProject().getProject(),item.id,wh);
    } catch (ScriptRunException sre) {
      throw sre;
    } catch (Exception e) {
      // Errors other than ScriptRunException are only logged.
      DebugMessage.println(e);
    }
  }
  
  /** getorder  */
  public String[] getOrder(String param) throws ScriptRunException { //get      
    DebugMessage.println( 
        "("+param+");", 1);
    // Accepts "name.order".
    RE re=new RE("^([a-z_][a-z0-9_]*)\\.order$",RE.MATCH_MULTILINE);
    if (!re.match(param)) 
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
    param=re.getParen(1);
    param=innerIdLoopFix(param);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "order", new Object[] { param });
    
    try {
      ArrayList<String> ret=new ArrayList<String>(); 
      IMSItem item=iqs.getItemForInnerId(param);
      XMLItem xmlScreen=iqs.getXMLScreen(item.id);
      
      // For loops, stored element ids are first turned back into sequence numbers, skipping ids
      // that no longer resolve.
      if (xmlScreen.type=='L') {
        WebHashtable wh=ScreenNavigation.getOrder(rq,rq.getProject().getProject(),xmlScreen.id);
        String order=(String)wh.get("ELEM_"+xmlScreen.id);
        if (order!=null) {
          String items[]=(String[])StringUtils.strToArray(order,";").toArray(new String[0]);
          for (int i=0;i<items.length;i++) {
            XMLLoopElem xle=((XMLLoop)xmlScreen).getLoop(items[i]);
            if (xle!=null) ret.add(String.valueOf(xle.sequence));
          }
        }
      }
      // Only loops ('L') and folders ('F') have an order; other items raise an error, checked
      // after the loop part.
      if(xmlScreen.type!='L' && xmlScreen.type!='F') throw new ScriptRunException(rq.RES.get(
          "ims.script.FunCallSyntaxChecker.WTF4",param,"order"));
      WebHashtable wh=ScreenNavigation.getOrder(rq,rq.getProject().getProject(),xmlScreen.id);
      String order=(String)wh.get("SCREEN_"+xmlScreen.id);
      // Stored screen ids are mapped back to inner ids and appended after any loop sequences; an
      // unset order gives an empty array.
      if (order!=null) {
        String items[]=(String[])StringUtils.strToArray(order,";").toArray(new String[0]);
        for (int i=0;i<items.length;i++) {
          IMSItem ri=iqs.getItemForId(items[i]);
          if (ri!=null) ret.add(ri.innerId);
        }
      }  
      return ret.toArray(new String[0]);
    } catch (ScriptRunException sre) {
      throw sre;
    } catch (Exception e) {
      // Other failures are logged and give an empty array.
      DebugMessage.println(e); 
    }
    return new String[0];
  }
  
  /** order - nowa funkcja */
  public void order(String[] what,String type) throws ScriptRunException { //set
    // Type "i" is reported as orderi and anything else as orders; for type 'O' questions the type
    // is forced to "s" before OrderImpl records the order, which finalizeOrder applies at the end
    // of the unconditional or before phase.
    if (sl!=null) {
      if (type.equals("i")) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
            "orderi", new Object[] { what });
      else sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
          "orders", new Object[] { what });
    }
    if (question.getQuestion().quest_type=='O') type="s";
    orderImpl.setOrder(what,type,question);
  }       

    /** rand */
  public void rand(String[] what,String questId) throws ScriptRunException { //set      
    // Applies rand to each entry in turn; an error on one entry stops the rest.
    for (int i=0;i<what.length;i++) {
      rand(what[i],questId);
    }
  } 
  
  /** rand */
  public void rand(String what,String questId) throws ScriptRunException { //set      
    DebugMessage.println( 
        "("+what+", "+questId+");", 1);
    if (questId==null) questId=question.getQuestion().innerId;
    questId=innerIdLoopFix(questId);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "rand", new Object[] { what, questId });
    // Only the current question may be randomised; another id raises an error naming the current
    // question.
    if (!questId.equalsIgnoreCase(question.getQuestion().innerId)) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.rand",question.getQuestion().innerId));
    }
    // For type 'O' questions every 'i' in the entry becomes 's'.
    if (question.getQuestion().quest_type=='O') what=what.replace('i','s');
    randomImpl.setRand(what,question);
  }
  
  /** rotate */
  public void rotate(String[] what,String questId) throws ScriptRunException { //set      
    for (int i=0;i<what.length;i++) {
      rotate(what[i],questId);
    }
  } 
  
  /** rotate */
  public void rotate(String what,String questId) throws ScriptRunException { //set      
    DebugMessage.println( 
        "("+what+", "+questId+");", 1);
    if (questId==null) questId=question.getQuestion().innerId;
    questId=innerIdLoopFix(questId);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "rotate", new Object[] { what, questId });
    // Same rule as rand: only the current question may be rotated, and type 'O' entries are
    // rewritten before RotateImpl records them.
    if (!questId.equalsIgnoreCase(question.getQuestion().innerId)) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.rotate",question.getQuestion().innerId));
    }
    if (question.getQuestion().quest_type=='O') what=what.replace('i','s');
    rotateImpl.setRotate(what,question);
  }
  
  /** sort */
  public void sort(String[] what,String questId) throws ScriptRunException { //set      
    for (int i=0;i<what.length;i++) {
      sort(what[i],questId);
    }
  } 
  
  /** sort */
  public void sort(String what,String questId) throws ScriptRunException { //set      
    DebugMessage.println( 
        "("+what+", "+questId+");", 1);
    if (questId==null) questId=question.getQuestion().innerId;
    questId=innerIdLoopFix(questId);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "sort", new Object[] { what, questId });
    if (!questId.equalsIgnoreCase(question.getQuestion().innerId)) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.sort",question.getQuestion().innerId));
    }
    // Unlike rand and rotate, entries are not rewritten for type 'O' questions.
    sortImpl.setSort(what,question);
  }  
  
  public String barcode(String path,String bc) throws ScriptRunException {
    // Always throws a ScriptRunException with the OnlyMobi resource text, using the static
    // resources rather than the request's.
    throw new ScriptRunException(RES.get("ims.script.FunCallSyntaxChecker.OnlyMobi","barcode"));         
  }
                                                                                 
  /** alert */
  public void alert(boolean value) {
    // Primitive overloads pass the string form to alert(Object).
    alert(String.valueOf(value));
  }
  public void alert(double value) {
    alert(String.valueOf(value));
  }
  public void alert(int value) {
    alert(String.valueOf(value));
  }
  public void alert(Object message) {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "alert", new Object[] { message });
    
    // Arrays are flattened with arrToStr and the text is escaped with prepareStringToJS before
    // going into a JavaScript alert call appended to the client script.
    if (message.getClass().isArray()) {
      addClientScript("alert(\""+Utility.prepareStringToJS(arrToStr(message))+"\");");
    } else {
      addClientScript("alert(\""+Utility.prepareStringToJS(message.toString())+"\");");
    }  
  }
  
  /**
   * Joins elements with ", " and wraps nested arrays in braces, so {{"a","b"},{"c"}} gives "{a,
   * b}, {c}".
   */
  private String arrToStr(Object arr) {
    String str="";
    for (int i=0;i<Array.getLength(arr);i++) {
      Object obj=Array.get(arr,i);
      if (obj.getClass().isArray()) {
        str+="{"+arrToStr(obj)+"}";
      } else {
        str+=obj.toString();
      }
      if (i<Array.getLength(arr)-1) str+=", ";
    }
    return str;
  }
 
  
// ********BEGIN CSV-DB**********CSV-DB**********BEGIN CSV-DB**********CSV-DB**********
  
  public void loadAns(String db,String query,String questId) throws ScriptRunException { //set
    DebugMessage.println( 
        "("+db+", "+query+", "+questId+");", 1);
    if (questId==null) questId=question.getQuestion().innerId;
    questId=innerIdLoopFix(questId);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "loadans", new Object[] { db, query, questId });
    // Only the current question may be loaded from a database.
    if (!questId.equalsIgnoreCase(this.question.getQuestion().innerId)) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.loadans1",this.question.getQuestion().innerId));
    }
    // Number, text, progress, image and number or text subquestion questions are refused with the
    // loadans2 message.
    if ((question instanceof WebNumberQuestion) || 
        (question instanceof WebTextQuestion)||
        (question instanceof WebProgressQuestion)||
        (question instanceof WebImgMatchQuestion)||
        (question instanceof WebImgMultipleQuestion)||
        (question instanceof WebImgSingleQuestion)||
        (question instanceof WebNumberSubQuestion)||            
        (question instanceof WebTextSubQuestion)) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.loadans2",this.question.getQuestion().innerId));
    }                                                            
    // The storage's CSV database for db runs the query and writes the answers through this object.
    iqs.getCSVDbImpl(engine,db).loadans(rq,query,this);
  }  
  
  public String[][] loadDb(String db,String query) throws ScriptRunException { //set 
    DebugMessage.println( 
        "("+db+", "+query+");", 1);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "loaddb", new Object[] { db, query });
    // Returns the rows the named CSV database gives for the query and the current user.
    return iqs.getCSVDbImpl(engine,db).loaddb(query,rq.getUser(),this);
  }
  
  //cache-owane formaty  
  protected XMLScreenQuestion getXsqForInner(String questId) throws ScriptRunException {
    // Checks the cache, then the current question, which is returned without caching, then
    // resolves through getQuestionForInner and the storage; any lookup failure becomes a notfound
    // ScriptRunException.
    if (xByInner.containsKey(questId)) return xByInner.get(questId);
    if (questId.equalsIgnoreCase(this.question.getQuestion().innerId)) return this.question.getXMLScreenQuestion();
    // ze wszystkich importów ...
    try {
      IMSQuestion iq=getQuestionForInner(questId);
      if (iq==null) {
        throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.notfound",questId));
      }
      XMLScreenQuestion ret=iqs.getScreenQuestionForId(iq.quest_id);
      xByInner.put(questId,ret);
      return ret;
    } catch (ScriptRunException sre) {
      throw sre;
    } catch (Exception e) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.notfound",questId));
    }
  }
  
  protected IMSQuestion getQuestionForInner(String questId) throws ScriptRunException {
    // Falls back to a question script variable when no question has the inner id; results are
    // cached under the exact id string, so "Q1" and "q1" are separate entries. The catch wraps
    // every exception, including its own notfound error, in a notfoundreason message.
    if (qByInner.containsKey(questId)) return qByInner.get(questId);
    try {
      IMSQuestion ret=iqs.getQuestionForInnerId(questId);
      if (ret==null) { // mo¿e byæ zmienna skryptowa pytania
        XMLQuestion xq=iqs.getPxs().getQuestionForScriptVar(questId);
        if (ret==null) ret=xq.getQuestion();  
      }
      if (ret==null) {
        throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.notfound",questId));
      }
      qByInner.put(questId,ret);
      return ret;
    } catch (Exception e) {
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.notfoundreason",questId,e.getMessage()));
    }
  }
  //END OF-CACHE-owane formaty   
// ********END CSV-DB**********CSV-DB**********END CSV-DB**********CSV-DB**********
  
//  * Funkcja dodaje skrypty przekierowania z innych obiektów
  protected void addGoScript(String script) {    
    // Skips the script when the request's client script already contains "_go" or "goToEnd", so
    // the first redirect recorded wins.
    String s = (String)rq.getContent("client_script");
    if (s==null) s="";
    if (s.indexOf("_go")!=-1 || s.indexOf("goToEnd")!=-1) return; //jeœli ju¿ jest przekierowanie, nie dopisujemy
    addClientScript(script);
  }
  
  /*
   * Funkcja dodaje skrypty dla warstwy klientowej
   */
  protected void addClientScript(String script) {
    // Appends the script plus CRLF to the request's client_script and also to the accumulated text
    // published as _client_script.
    String s = (String)rq.getContent("client_script");
    if (s==null) s="";
    s+=script+"\r\n";
    rq.addContent("client_script", s);    
    setClientScript(script);
  }
  
  /**
   * Substring test against the request's client_script; false when there is none yet.
   */
  protected boolean containsClientScript(String script) {
    String s = (String)rq.getContent("client_script");
    if (s==null) return false;
    if (s.indexOf(script)!=-1) return true;
    return false;
  }  
  
  @Override
  public String getVersion() { 
      // Returns an empty version string in this class.
      return "";
  }

//*************************************************************************

  /** dtmf */
  public String dtmf(String fileName,String confirm) throws ScriptRunException,ScriptBreakException {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "dtmf", confirm==null?new Object[] { fileName }:new Object[] { fileName,confirm });
    // In virtual runs it picks at random from the codes of answers currently asked, or the digits
    // 0 to 9 when none are, plus "" as an extra choice; asked codes 1 and 2 give the choices "1",
    // "2" and "".
    if (isVirtual()) {
      ArrayList<String> temp=new ArrayList<String>();
      XMLScreenQuestion xsq=this.question.getXMLScreenQuestion();
      XMLAnswer[] xa = xsq.getAnswers();
      for (int i=0;i<xa.length;i++) {
        if (SkipAskImpl.askAnswer(rq,xsq,xa[i].code.intValue())) {
          temp.add(String.valueOf(xa[i].code.intValue()));
        }
      }
      if (temp.size()==0) temp.addAll(Arrays.asList(new String[] {
          "0","1","2","3","4","5","6","7","8","9"
      }));
      temp.add(""); //break
      String ret=temp.get(Utility.random(temp.size()-1));
      DebugMessage.println("return random value "+ret,1);
      return ret;
    }

    try {
      // Editor engines return "" with a warning, server engines play the project file and read
      // keys, and other engines return "".
      if (engine.getEngine().isQet()) {
        DebugMessage.println("dtmf not supported for editor",3);
        return "";
      } else if (engine.getEngine().isServer()) { 
        String dir=engine.getEngine().getRealPath("/ims_virtual/projects/"+item.getItem().projectId+"/");
        File file=new File(dir,fileName);
        // A missing file raises an error built from the sendmail resource text.
        if (!file.exists()) throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.sendmail",fileName));
        // Only a one-character confirm value becomes the confirmation key; null or longer values
        // mean none.
        Character confirmDtmf=confirm!=null && confirm.length()==1?Character.valueOf(confirm.charAt(0)):null;
        String ret=(new CtiPlayImpl(this)).dtmf(file,confirmDtmf);
        DebugMessage.println("dtmf="+ret,1);
        // A null result ends the interview like goStop with code 'I'; losing the call does the
        // same.
        if (ret==null) throw new ScriptBreakException("goStop();",'I');
        return ret;
      } else {
        return "";
      }
    } catch (NotInCallException nice) {
      throw new ScriptBreakException("goStop();",'I');
    } catch (ScriptBreakException sbe) {
      throw sbe; // na breaka 
    } catch (ScriptRunException sre) {
      throw sre;
    } catch (Exception e) {
      // Other failures are logged and give "".
      DebugMessage.println(e);
    }  
    return "";
  }

  /** play */
  public void play(String fileName) throws ScriptRunException,ScriptBreakException {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "play", new Object[] { fileName });
    // Virtual runs return right after notifying; the file must exist under the project folder even
    // when the engine will not play it.
    if (isVirtual()) return;
    String dir=engine.getEngine().getRealPath("/ims_virtual/projects/"+item.getItem().projectId+"/");
    File file=new File(dir,fileName);
    if (!file.exists()) throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.sendmail",fileName));
    try {
      // The test server engine, matched by simple class name, uses the CTI player; the editor only
      // logs, CAPI uses the JMF player and other engines use the CTI player.
      if (engine.getEngine().getClass().getSimpleName().equals("TestServerEngine")) {
        (new CtiPlayImpl(this)).play(file);
      } else if (engine.getEngine().isQet()) {
        DebugMessage.println("Play not supported for editor",3);
      } else if (engine.getEngine().isCapi()) {
        (new JMFPlayImpl(rq,iqs,engine)).play(file);
      } else {
        (new CtiPlayImpl(this)).play(file);
      } 
    } catch (NotInCallException nice) {
      // Losing the call ends the interview with code 'I'; other playback errors are only logged.
      throw new ScriptBreakException("goStop();",'I');
    } catch (Exception e) {
      DebugMessage.println(e);
    }    
  }
  
  /**
   * waitMoment()
  */
  public void waitMoment(long timeout) throws ScriptRunException {
    // timeout is in seconds, so 3 sleeps 3000 ms; it sleeps only in non-virtual IVR runs, and an
    // interruption is logged.
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "wait", new Object[] { timeout });
    if(isVirtual()) return;
    if(!isIvr()) return;// tylko dla IVR
    try {
      Thread.sleep(1000*timeout);
    } catch (Exception e) {
      DebugMessage.println(e);
    }
  }
  
  /***************************************************************************/
  /************* CAPI-DNS-REC ************************************************/
  /***************************************************************************/
  //* domyœlnie rec wszystko nagrywa
  public void rec(String questionInnerId) throws ScriptRunException {
    // A null id records around the current question with onlyOneQuestion true; a given id is
    // loop-fixed and passed with onlyOneQuestion false.
    XMLScreenQuestion xsq=null;
    boolean onlyOneQuestion=true;
    if(questionInnerId!=null) {
      questionInnerId=innerIdLoopFix(questionInnerId);
      xsq=getXsqForInner(questionInnerId);
      onlyOneQuestion=false;
    } else {
      xsq=this.question.getXMLScreenQuestion();
    } 
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "rec", new Object[] { questionInnerId });    
    try {
      // Needs an interviewee in the session and export data storage; without a recorder for the
      // project nothing happens. Recording uses the "audio.x_gsm" format string and failures are
      // logged.
      if (!(rq.getContent("interviewedId") instanceof IMSAddress)) return;
      if (!engine.storeExportData(rq.getSite())) return;
      IMSAddress address=(IMSAddress)rq.getContent("interviewedId");
      if (engine.getRecordQuestionImpl(iqs.getProject())!=null) {
    	  
        engine.getRecordQuestionImpl(iqs.getProject()).start(this,
                xsq.getQuestion().getQuestion(),onlyOneQuestion,new Terminal(rq),address,"audio.x_gsm");
      } 
    } catch (Exception e) {
      DebugMessage.println(e);
    }
  }
  
  /**
   * Stops recording for the current terminal and interviewee under the same conditions as rec; the
   * id is only reported to the listener.
   */
  public void stop(String questionInnerId) throws ScriptRunException {
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "stop", new Object[] { questionInnerId });    
    try {
      if (!engine.storeExportData(rq.getSite())) return;
      IMSAddress interviewed=null;
      if (rq.getContent("interviewedId") instanceof IMSAddress) {
    	  
        interviewed=(IMSAddress)rq.getContent("interviewedId");
      } else {
        return;
      }         
      if (engine.getRecordQuestionImpl(iqs.getProject())!=null) {
        engine.getRecordQuestionImpl(iqs.getProject()).stop(new Terminal(rq),interviewed);          
      }
    } catch (Exception e) {
      DebugMessage.println(e);
    }
  }  
  
  public int variableMetadataI(Object var,String prop) throws ScriptRunException {
    // Only "size" on arrays is supported, returning the outer length; any other property is an
    // error.
    if (prop.equals("size") && var.getClass().isArray()) {
      return vmdSizeDelegate(var);
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.mdi",prop));
  }
  
  public double variableMetadataD(Object var,String prop) throws ScriptRunException {
    // "min" and "max" on arrays scan numeric values; any other property is an error.
    if ((prop.equals("min") || prop.equals("max")) && var.getClass().isArray()) {
      return vmdBoundsDelegate(var,prop);
    }
    throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.mdi",prop));
  }

  /**
   * Array elements are scanned one level deep and text that does not parse as a double is skipped;
   * {"3","x","7"} gives max 7 and min 3. With no numeric value, max returns -Double.MAX_VALUE and
   * min returns Double.MAX_VALUE.
   */
  private double vmdBoundsDelegate(Object var, String prop) {
    Object[] a = (Object[])var;
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    for (int i=0;i<a.length;i++) {
      if(a[i].getClass().isArray()) {
        String[] s = (String[])a[i];
        for (int j=0;j<s.length;j++) {
          try {
            double d = Double.parseDouble(s[j]);
            max = Math.max(d,max);
            min = Math.min(d,min);
          } catch (NumberFormatException e) {}
        }
      } else {
        try {
          double d = Double.parseDouble((String)a[i]);
          max = Math.max(d,max);
          min = Math.min(d,min);
        } catch (NumberFormatException e) {}
      }
    }    
    if (prop.equals("max")) return max;
    return min;
  }
  
  private int vmdSizeDelegate(Object var) {
    // The Object[] cast accepts String[] and String[][] but not primitive arrays.
    return ((Object[])var).length;
  }
  
  // podmiana 0 w pytaniu loopowym na current loop sequence
  private String innerIdLoopFix(String questInnerId) {
    try {
      // Ids without "L0", in any letter case, are returned unchanged; others are rewritten by
      // IsAnswerImpl against the current question's inner id, and on failure the original id is
      // logged and kept.
      if (questInnerId.toUpperCase().indexOf("L0")==-1) return questInnerId;
      return IsAnswerImpl.currentLoopFix(this.question.getQuestion().innerId,
              questInnerId);
    } catch (Exception e) {
      DebugMessage.println(e);
      return questInnerId;
    }
  }
  
  /** Autoryzacja  */
  public void authorisation(String server) throws ScriptRunException,ScriptBreakException {     
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "authorisation", new Object[] { server });
    try {
      // The helper class is loaded by name at run time and constructed with this object; a missing
      // class gives a fixed error message.
      Class clazz=getClass().getClassLoader().loadClass("ims.ines.ws.InesScriptImpl"); // ³adowany dynamicznie
      Constructor constructor=clazz.getConstructor(new Class[] {ScriptJavaCall.class});
      Object inesImpl=constructor.newInstance(new Object[] {this});
      Method method=clazz.getMethod("authorisation",new Class[] {String.class});
      method.invoke(inesImpl,new String[] {server});
    } catch (ClassNotFoundException nfe) {
      throw new ScriptRunException("INES 2 Acme WebService module not present !");
    } catch (Throwable e) {
      // Reflection wraps the helper's exceptions in InvocationTargetException; unwrapping lets
      // ScriptRunException and ScriptBreakException from the helper reach the script unchanged,
      // while anything else becomes a ScriptRunException with its message.
      Throwable e1=e;
      if (e1 instanceof InvocationTargetException) e1=((InvocationTargetException)e).getCause();
      if (e1 instanceof ScriptRunException) throw (ScriptRunException)e1;
      if (e1 instanceof ScriptBreakException) throw (ScriptBreakException)e1;
      DebugMessage.println(e1);
      throw new ScriptRunException(e1.getMessage());
    }
  }
  
  /** finalisation  */
  public void finalisation(String server) throws ScriptRunException,ScriptBreakException { 
    // Same reflective call as authorisation, invoking the helper's finalisation method.
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "finalisation", new Object[] { server });
    try {
      Class clazz=getClass().getClassLoader().loadClass("ims.ines.ws.InesScriptImpl"); // ³adowany dynamicznie
      Constructor constructor=clazz.getConstructor(new Class[] {ScriptJavaCall.class});
      Object inesImpl=constructor.newInstance(new Object[] {this});
      Method method=clazz.getMethod("finalisation",new Class[] {String.class});
      method.invoke(inesImpl,new String[] {server});
    } catch (ClassNotFoundException nfe) {
      throw new ScriptRunException("INES 2 Acme WebService module not present !");
    } catch (Throwable e) {
      Throwable e1=e;
      if (e1 instanceof InvocationTargetException) e1=((InvocationTargetException)e).getCause();
      if (e1 instanceof ScriptRunException) throw (ScriptRunException)e1;
      if (e1 instanceof ScriptBreakException) throw (ScriptBreakException)e1;
      DebugMessage.println(e1);
      throw new ScriptRunException(e1.getMessage());
    }
  }
  
  /** break */
  public void breakTo(String folderId) throws ScriptRunException,ScriptGoException,ScriptBreakException  {
    DebugMessage.println( 
        "("+folderId+");", 1);
    // A null folderId means breaking out of the current item's parent.
    if (folderId!=null) folderId=innerIdLoopFix(folderId);
    if (sl!=null) sl.execMethod(question.getXMLScreenQuestion().getQuestion(),
        "break", folderId==null?new Object[] {}:new Object[] { folderId });
    try {
      //kopia skipCurrScreen
      if (!isAfter()) {
        // Outside the after phase the current screen's questions are skipped first, as in
        // skipCurrScreen, but errors here reach the catch below.
        WebQuestion[] quests=getQuestionsForItem();
        for (int i=0;i<quests.length;i++) {
          skip(new String[0],quests[i].getQuestion().innerId);
        } 
      }  
      if (folderId!=null) {
        //szukamy czy potomek
        IMSItem fi=null;
        // Searches the ancestors of the current item for one whose inner id equals folderId; the
        // item itself is not checked, and an id that is not an ancestor is an error.
        IMSItem check=item.getItem();
        while (check.parentId!=null) { //dopoki jest parent
          check=iqs.getItemForId(check.parentId);
          if (check.innerId.equals(folderId)) {
            fi=check;
            break;
          }
        }
        if (fi==null) {
          throw new ScriptRunException(this,rq.RES.get("ims.script.FunCallSyntaxChecker.WTF1",folderId,"break"));
        }  
        // For a loop, steps forward in the session's order from the current virtual screen until
        // the next item lies outside the loop or is not a virtual screen, then jumps there with
        // its first question id, or null if it has none.
        if (fi instanceof XMLLoop) {
          XMLLoop xl=(XMLLoop)fi;
          DebugMessage.println("break for loop "+xl.getInnerId(),1);
          XMLVirtItem vi=(XMLVirtItem)item.getItem();
          WebHashtable order=ScreenNavigation.getOrder(rq,rq.getProject().getProject().id);
          while (vi!=null) {
            IMSItem ni=iqs.getPrevNextItem(vi,true,order);
            XMLItem next=iqs.getXMLScreen(ni.id);
            if(!xl.isChildOf(next)) {
              WebItem wi=iqs.getScreen(next.site+next.launch,rq.getUser(),rq.getQuestionaireLang());
              throw new ScriptGoException(
                  wi,
                      next.getQuests().length==0?null:next.getQuests()[0].getInnerId());
            } else {
              if (next instanceof XMLVirtItem) { 
                vi=(XMLVirtItem)next;
              } else {
                DebugMessage.println("This is the last loop elem in "+xl.getInnerId(),1);
                WebItem wi=iqs.getScreen(next.site+next.launch,rq.getUser(),rq.getQuestionaireLang());
                throw new ScriptGoException(
                    wi,
                        next.getQuests().length==0?null:next.getQuests()[0].getInnerId());
              }  
            }  
          }
          // goToEnd throws ScriptBreakException, which the catch below rethrows, so the return
          // after it is not reached.
          goToEnd();
          return;
        } else {
          XMLFolder xf=(XMLFolder)fi;
          DebugMessage.println("break for folder "+xf.getInnerId(),1);
          WebHashtable order=ScreenNavigation.getOrder(rq,rq.getProject().getProject().id);
          // For a plain folder, jumps to the item that follows the folder in order, or ends the
          // interview when none follows.
          IMSItem next=iqs.getPrevNextItem(fi,true,order);
          DebugMessage.println("next after "+xf.getInnerId()+" "+(next==null?"null":next.innerId),1);
          if (next==null) {
            goToEnd();
            return;
          }
          WebItem wi=iqs.getScreen(next.site+next.launch,rq.getUser(),rq.getQuestionaireLang());
          throw new ScriptGoException(wi,null);
        }
      } else {
        // Without folderId the current item must have a parent.
        XMLItem xi=(XMLItem)item.getItem();
        if (xi.parentId==null) {
          throw new ScriptRunException(this,rq.RES.get("ims.script.FunCallSyntaxChecker.WTF1",folderId,"break"));
        }
        IMSItem fi=iqs.getItemForId(xi.parentId);
        if (fi instanceof XMLLoop) {
          XMLLoop xl=(XMLLoop)fi;
          DebugMessage.println("break for loop "+xl.getInnerId(),1);
          XMLVirtItem vi=(XMLVirtItem)item.getItem();
          // Steps forward while the next virtual screen has no loop element at this level or has
          // the same element sequence as the current one, that is until the next iteration starts;
          // a non-virtual item means the loop is over and control jumps there.
          int level=vi.getLoopLevel();
          XMLLoopElem le=vi.getLastLoop();
          DebugMessage.println("break for loop elem "+le.id+" "+le.sequence+" "+level+" "+vi.getLoopElem(level),1);
          WebHashtable order=ScreenNavigation.getOrder(rq,rq.getProject().getProject().id);
          while (vi.getLoopElem(level)==null || vi.getLoopElem(level).sequence==le.sequence) {
            IMSItem ni=iqs.getPrevNextItem(vi,true,order);
            XMLItem next=iqs.getXMLScreen(ni.id);
            if (next instanceof XMLVirtItem) { 
              vi=(XMLVirtItem)next;
            } else {
              DebugMessage.println("This is the last loop elem in "+xl.getInnerId(),1);
              WebItem wi=iqs.getScreen(next.site+next.launch,rq.getUser(),rq.getQuestionaireLang());
              throw new ScriptGoException(
                  wi,
                      next.getQuests().length==0?null:next.getQuests()[0].getInnerId());
            }  
          } 
          DebugMessage.println("next loop screen "+vi.getInnerId(),1);
          WebItem wi=iqs.getScreen(vi.site+vi.launch,rq.getUser(),rq.getQuestionaireLang());
          // Jumps to the first screen of the next iteration, with its first question id or null.
          throw new ScriptGoException(wi,vi.getQuests().length==0?null:vi.getQuests()[0].getInnerId());
        } else {
          XMLFolder xf=(XMLFolder)fi;
          DebugMessage.println("break for folder "+xf.getInnerId(),1);
          WebHashtable order=ScreenNavigation.getOrder(rq,rq.getProject().getProject().id);
          IMSItem next=iqs.getPrevNextItem(fi,true,order);
          DebugMessage.println("next after "+xf.getInnerId()+" "+(next==null?"null":next.innerId),1);
          if (next!=null) {
            WebItem wi=iqs.getScreen(next.site+next.launch,rq.getUser(),rq.getQuestionaireLang());
            throw new ScriptGoException(wi,null);
          }
          goToEnd();
          return;
        }
      }
    } catch (ScriptGoException e) {
      throw e;
    } catch (ScriptBreakException e) {
      throw e;
    } catch (Exception e) {
      // Other failures are logged and become a notfoundreason error naming folderId.
      DebugMessage.println(e);
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.notfoundreason",folderId,e.getMessage()));
    } 
  }
  
  
  /**
   * In this class setText only logs the label and text, getText gives "", confirm gives true and
   * prompt returns the default value.
   */
  public void setText(String lblId,int txt) {
    setText(lblId,String.valueOf(txt));
  }
  
  public void setText(String lblId,String txt) {
    DebugMessage.println("lbl="+lblId+", txt="+txt,1);
  }
  
  public String getText(String lblId) {
    return "";
  }
  
  public boolean confirm(String str) {
      return true;
  }
  
  public String prompt(String text,String value) {
    return value;
  }
  
  /**
   * The goClone overloads do nothing in this class.
   */
  public void goClone() {
    
  }
  
  public void goClone(String[][] arr) {
    
  }
  
  public void goClone(String[][] arr,String status) {
    
  }

  //**************************************************************************
  // *************************** NOWE FUNKCJE ********************************* 
  //**************************************************************************
  
  public Date _addi(Date d,int i) {
    // Every date and interval arithmetic, conversion and formatting helper from here on returns
    // null in this class.
    return null;
  }
  public Timestamp _addi(Date d,Time t) {
    return null;
  }
  public Timestamp _addi(Date d,Interval i) {
    return null;
  }
  public Timestamp _addi(Timestamp d,Interval i) {
    return null;
  }
  public Time _addi(Time d,Interval i) {
    return null;
  }
  public Interval _addi(Interval i1,Interval i2) {
    return null;
  }
  public Interval _diff(Date d1,Date d2) {
    return null;
  }
  public Interval _diff(Timestamp t1,Timestamp t2) {
    return null;
  }
  public Interval _diff(Time t1,Time t2) {
    return null;
  }
  public Date _remi(Date d,int i) {
    return null;
  }
  public Timestamp _remi(Date d,Time d2) {
    return null;
  }
  public Timestamp _remi(Date d,Interval t) {
    return null;
  }
  public Timestamp _remi(Timestamp d,Interval i) {
    return null;
  }
  public Time _remi(Time d,Interval i) {
    return null;
  }
  public Interval _remi(Interval i1,Interval i2) {
    return null;
  }
  /** int */
  public Interval _mpt(Interval i1,int i2) {
    return null;
  }
  /** int */
  public Interval _div(Interval i1,int i2) {
    return null;
  }
  /** double */
  public Interval _mpt(Interval i1,double i2) {
    return null;
  }
  /** double */
  public Interval _div(Interval i1,double i2) {
    return null;
  }
  
  /* ts2date */
  public Date _ts2date(Timestamp ts) {
    return null;    
  }
  /* ts2time */
  public Time _ts2time(Timestamp ts) {
    return null;    
  }
  
  /** time2str,date2str */
  public String _date2str(Timestamp ts) {
    return null;    
  }
  
  /** time2str,date2str */
  public String _date2str(Date date) {
    return null;    
  }
  
  /** time2str,date2str */
  public String _date2str(Time time) {
    return null;    
  }
  
  /** time2str,date2str */
  public String _date2str(Interval i) {
    return null;    
  }

}
