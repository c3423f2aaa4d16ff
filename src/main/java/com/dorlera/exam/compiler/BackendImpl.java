/*
 * Compiles a list of exam source files into an ExamStore, acting as the backend that parsers call
 * to build, validate and write content nodes. compile runs three phases in order. Precompile
 * records metadata and indexes object banks from external repositories; each source file then
 * parses itself against this backend; postcompile merges custom resources, checks section cycles,
 * runs queued tasks and content-model validation, and saves the item cross reference. writeContent
 * validates and stores a node, tracks roots in the ContentTree and, when asked, notifies the
 * BackendListeners, which move child metadata, gather preconditions, keep the item cross reference
 * and resolve pending forward references. Errors, warnings and notes go to a CompileResults whose
 * error count drives the error limit, and a shared CompilerInterruption flag lets the compile stop
 * between files and postcompile steps.
 */
package com.dorlera.exam.compiler;

import com.dorlera.core.log.LogAdapter;
import com.dorlera.exam.compiler.identity.IdentityPool;
import com.dorlera.exam.compiler.log.SyntaxErrorLogFilter;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.AcceptEverythingValidator;
import com.dorlera.exam.compiler.parsers.qti.util.ElementHandlerRegistry;
import com.dorlera.exam.compiler.spi.BackendLogger;
import com.dorlera.exam.compiler.treevalidation.AccommodationValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.AliasValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.AttributeScopeValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.CloneReferenceValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.CompositeVisitor;
import com.dorlera.exam.compiler.treevalidation.FixedExperimentalContentValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.InitialReviewValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.InputVariableValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.LOFTValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.LinkRefIdValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.MultipleChoiceResponseValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.NDAItemsValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.PassingConditionValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.PayloadValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.PostCompileDispatcher;
import com.dorlera.exam.compiler.treevalidation.PreconditionValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.RandomExperimentalContentValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.RecordOutcomeValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.ScratchPadAllowedInScope;
import com.dorlera.exam.compiler.treevalidation.ValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.WindowManagerAllowedInScope;
import com.dorlera.security.Base64InputStream;
import com.dorlera.util.Environment;
import com.dorlera.util.FileUtil;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.awt.Dimension;
import java.awt.color.CMMException;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentDictionary;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.ItemCrossReference;
import vue.exam.core.content.MetadataRecord;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.RepositoryExamStore;
import vue.exam.core.content.StreamableMap;
import vue.exam.core.dispatch.Dispatcher;
import vue.exam.core.repo.SearchStrategies;

public final class BackendImpl implements Backend
{
   /**
    * Content types whose nodes become content-tree roots whenever writeContent stores them, even
    * when the caller does not flag them as top level.
    */
   private static final Collection<NodeType> ALWAYS_ROOT = new HashSet<NodeType>( 3 );
   /**
    * Orders forward references by owner identity using case-sensitive String order;
    * resolveReferences uses it to choose the owner it loads first.
    */
   private static final Comparator<ForwardReference> BY_OWNER_IDENT = new ForwardReferenceComparator();
   private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger( BackendImpl.class );
   /**
    * Node type for placeholder nodes made by makeUnresolvedNode; it is registered once when the
    * class loads, with an AcceptEverythingValidator as its validator.
    */
   private static final NodeType UNRESOLVED_REFERENCE =
         NodeType.addNodeType("unresolved_reference", "Unresolved Reference", new AcceptEverythingValidator());

   // this is the character separator used when generating a node name for generated graphics.
   static final String GRAPHIC_NODE_SEP = "::";

   /**
    * Object bank name to external repository path, filled by precompile from each repository in
    * externalRepositoryFiles; makeReference consults it when a name has no key in the local store.
    */
   private final Map<String, String> bankToRepository = new HashMap<String, String>( 10 );
   private ContentTree contentTree;
   private SourceFile currentSourceFile;
   /**
    * Bank name to repository for custom definitions supplied by the caller; the constructor
    * disables store validation for each repository value, and makeReference marks references made
    * through it as dynamic.
    */
   private Map<String, String> customDefBankToRepository = new HashMap<String, String>( 10 );
   private final File customResourceContainer;
   private final ContentDictionary dictionary = new DefaultContentDictionary();
   /**
    * Maximum error count before compile stops; a zero from the caller is stored as
    * Integer.MAX_VALUE, so in practice the check never triggers.
    */
   private final int errorLimit;
   private Iterable<String> externalRepositoryFiles = new ArrayList<String>( 10 );
   /**
    * Holds references recorded before their owner or target could be resolved; it is shared with
    * ReferenceBackendListener, which retries them as named nodes are written.
    */
   private final ForwardReferenceManager forwardReferenceManager;
 
   // We have added this flag to tell the compiler to stop processing.
   private CompilerInterruption compilerInterruption = new CompilerInterruption(false, "Compile Interrupted by user input.  Terminating compile.");
   
   /**
    * Supported image suffixes, tried in this order by getGraphicFile and matched
    * case-insensitively by isValidImageExtension.
    */
   private final String[] graphicExtensions =
         {".jpg", ".jpeg", ".gif", ".png", ".bmp"};
   /**
    * Maps graphic node names built from a hash of anonymous graphic data to the stored key, so the
    * same data with the same alt text is stored once; cleared at the end of postcompile.
    */
   private final Map<String, ContentKey> graphicHashToKey = new HashMap<String, ContentKey>();

   private final IdentityPool identityPool;
   private final ItemCrossReference itemXRef = new ItemCrossReference();
   /**
    * Pixel sizes of graphics stored during this compile, keyed by content key; read by the
    * reference-based getGraphicWidth and getGraphicHeight and cleared in postcompile.
    */
   private final Map<ContentKey, Dimension> keyToDimension = new HashMap<ContentKey, Dimension>();
   /**
    * Insertion-ordered, so listeners are notified in the order the constructor adds them, and a
    * listener added twice is kept once.
    */
   private final Collection<BackendListener> listeners = new LinkedHashSet<BackendListener>();
   /**
    * Current compile phase; null until compile runs, then set to PRECOMPILE, COMPILE and
    * POSTCOMPILE in turn.
    */
   private Phase phase;
   /**
    * Tasks queued by listeners while content is added, run in queue order by
    * performPostCompileTasks, which then empties the list.
    */
   private final List<PostCompileTask> postCompileTasks = new ArrayList<PostCompileTask>();
   private final CompileResults results;
   private Iterable<SourceFile> sourceFiles;
   private final ExamStore store;
   /**
    * Schemas supplied through setValidationSchemas; null until that setter is called.
    */
   private List<QTICompiler.PossibleSchema> schemas;
   /**
    * Only stored and returned through its accessor pair; nothing in this class acts on the flag.
    */
   private boolean accessibilityValidationEnabled = false;

   static
   {
      ALWAYS_ROOT.add( NodeType.ASSESSMENT );
      ALWAYS_ROOT.add( NodeType.SECTION );
      ALWAYS_ROOT.add( NodeType.ITEM );
      ALWAYS_ROOT.add( NodeType.PRINT );
   }

   /**
    * @param sourceFiles - the source files to compile.
    * @param externalRepositorys - external repositories of object banks.
    * @param errorLimit - stop compiling after this number of errors.  Specify zero for no limit.
    */
   public BackendImpl( final ExamStore store, final List<SourceFile> sourceFiles, final List<String> externalRepositorys,
      final Map<String, String> customDefBankToRepositoryMap, final File customResourceContainer,
      final int errorLimit )
   {
      // Delegates with no results object, so the other constructor creates a CompileResultsImpl.
      this( store, sourceFiles, externalRepositorys, customDefBankToRepositoryMap, customResourceContainer, errorLimit,
         null );
   }

   /**
    * @param sourceFiles - the source files to compile.
    * @param externalRepositorys - external repositories of object banks.
    * @param errorLimit - stop compiling after this number of errors.  Specify zero for no limit.
    * @param resultsIn - used to store errors and notes
    */
   public BackendImpl( final ExamStore store, final List<SourceFile> sourceFiles, final List<String> externalRepositorys,
                       final Map<String, String> customDefBankToRepositoryMap, final File customResourceContainer,
                       final int errorLimit, final @Nullable CompileResults resultsIn )
   {
      // A null resultsIn is replaced by a fresh CompileResultsImpl, so results is never null once
      // construction finishes.
      CompileResults results = resultsIn;
      Validator.notNull( "store", store );
      // At least one source file is required; the source and repository lists are copied into new
      // lists, so later changes to the caller's lists do not affect the compile.
      Validator.notEmpty( "sourceFiles", sourceFiles );
      this.store = store;
      this.sourceFiles = new ArrayList<SourceFile>( sourceFiles );
      // Example: errorLimit 0 becomes Integer.MAX_VALUE, while errorLimit 5 ends the compile once
      // five counted errors exist after a file has been parsed.
      this.errorLimit = errorLimit == 0 ? Integer.MAX_VALUE : errorLimit;
      this.customResourceContainer = customResourceContainer;
      if( results == null ){
        results = new CompileResultsImpl();
      }
      this.results = results;

      if( externalRepositorys != null ){
        this.externalRepositoryFiles = new ArrayList<String>( externalRepositorys );
      }
      if( customDefBankToRepositoryMap != null ){
        this.customDefBankToRepository = new HashMap<String, String>( customDefBankToRepositoryMap );
        // Store validation is switched off for every custom definition repository before any
        // compile work starts.
        for( String s : customDefBankToRepository.values() ){
          store.disableValidation( s );
        }
      }
      compilerInterruption.setInterrupted(false);

      // The manager is given the same results object the backend reports into.
      this.forwardReferenceManager = new ForwardReferenceManager( this.results );
      // Listeners are notified in this order: child metadata first, then preconditions, then the
      // item cross reference, and forward-reference resolution last.
      listeners.add( new ChildMetadataBackendListener( this, store ) );
      listeners.add( new PreconditionBackendListener( this, store ) );
      listeners.add( new ItemCrossReferenceBackendListener( this.itemXRef ) );
      listeners.add( new ReferenceBackendListener( this, this.forwardReferenceManager ) );
      // identityPool and contentTree are built last, after results and the listeners already
      // exist, since both take this backend.
      identityPool = new IdentityPool( this, new BackendLogger( this ) );
      contentTree = new ContentTreeImpl( this );
   }

   /**
    * Appends the child after the parent's existing children.
    */
   public void acceptChild( final ContentNode parent, final ContentNode child )
   {
      acceptChild( parent, child, parent.childCount() );
   }

   public void acceptChild( final ContentNode parent, final ContentNode child, final int childIdx )
   {
      acceptChild( parent, child, childIdx, true );
   }

   /**
    * Checks the child against the parent's type and, for named parents, against the content tree,
    * recording every fault. Insertion happens only when the parent type reports no error fault;
    * the listeners then see childAdded, and a persistent parent is rewritten when
    * writeIfPersistent is true.
    */
   private void acceptChild( final ContentNode parent, final ContentNode child, final int childIdx,
      final boolean writeIfPersistent )
   {
      Validator.notNull( "parent", parent );
      Validator.notNull( "child", child );
      // childIdx may equal childCount, which means append; values below zero or above that are
      // rejected. Example: with 3 children, indices 0 to 3 are valid.
      if( (childIdx < 0) || (childIdx > parent.childCount()) ){
        throw new IllegalArgumentException( "childIdx out of range" );
      }
      final List<NodeFault> faultList = new ArrayList<NodeFault>();
      final NodeFault[] parentFaults = parent.getType().acceptChild( parent, child, dictionary );
      faultList.addAll( Arrays.asList( parentFaults ) );
      // Anonymous parents are not tracked in the content tree, so only named parents get a tree
      // edge and its faults.
      if( parent.getName() != null ){
        final NodeFault[] contentTreeFaults = contentTree.addChild( parent, child, dictionary );
        faultList.addAll( Arrays.asList( contentTreeFaults ) );
      }
      recordFaults( parent.getType().getLabel(), faultList.toArray( parentFaults ) );
      if( !containsError( parentFaults ) ){
        parent.insertChild( child, childIdx );
        notifiyListenersChildAdded( parent, child );
        // The write follows notification so attributes the listeners add to the parent, such as
        // child metadata and child preconditions, are stored with it.
        if( writeIfPersistent && parent.isPersistent() ){
          writeContent( parent, true, true );
        }
      }
   }

   /**
    * Validates every ContentNode or ContentNode[] held in the node's attribute map first, then the
    * node itself, recording faults as errors or warnings. A node whose content name owns pending
    * forward references skips validation and returns true. An exception during validation is
    * recorded and gives false.
    */
   public boolean acceptContent( final ContentNode node )
   {
      Validator.notNull( "node", node );

      if( !forwardReferenceManager.ownsReferences( node.getContentName() ) ){
        try{
          // deep validation
          final Map<Object, Object> attributeMap = node.getAttributeMap();
          for( final Iterator<Object> it = attributeMap.values().iterator(); it.hasNext(); ){
            final Object value = it.next();
            if( value instanceof ContentNode ){
              // Nested nodes record their own faults; their outcome does not change this node's
              // return value.
              acceptContent( (ContentNode) value );
            }
            else if( value instanceof ContentNode[] ){
              final ContentNode[] values = (ContentNode[]) value;
              for( int i = 0; i < values.length; i++ ){
                acceptContent( values[i] );
              }
            }
          }
          final NodeFault[] faults = node.getType().acceptContent( node, dictionary );
          recordFaults( node.getType().getLabel(), faults );
          return !containsError( faults );
        }
        catch( final Exception ex ){
          error( ex );
          return false;
        }
      }
      return true;
   }

   /**
    * Runs only the type's node-level check, without visiting attribute values; any exception is
    * recorded and gives false.
    */
   public boolean acceptNode( final ContentNode node )
   {
      Validator.notNull( "node", node );
      try{
        final NodeFault[] faults = node.getType().acceptNode( node );
        recordFaults( node.getType().getLabel(), faults );
        return !containsError( faults );
      }
      catch( final Exception ex ){
        error( ex );
        return false;
      }
   }

   public void addForwardReference( final ForwardReference reference )
   {
      Validator.notNull( "reference", reference );
      // Stamps the reference with the current source file's log id, line and column so later
      // resolution messages can point at the source; outside a source file these stay unset.
      if( this.currentSourceFile != null ){
        reference.setSourceFileName( this.currentSourceFile.getLogId() );
        reference.setSourceColumn( this.currentSourceFile.getCurrentColumn() );
        reference.setSourceLine( this.currentSourceFile.getCurrentLine() );
      }
      this.forwardReferenceManager.add( reference );

      // try to resolve right away in case the owner is already in the store
      try{
        // A missing owner or target leaves the reference registered in the manager;
        // ReferenceBackendListener retries when a node with a matching name is written, and
        // postcompile reports whatever is still unresolved.
        resolveForwardReference( reference );
      }
      catch( final ReferenceNotFoundException ignored ){
      }
   }

   /**
    * Appends newNode to the ContentNode[] under key, creating a one-element array when the
    * attribute is absent. Example: [a, b] becomes [a, b, newNode].
    */
   public void addNodeToNodeArray( final ContentNode src, final AttributeKey key, final ContentNode newNode )
   {
      addNodeToNodeArray( src, key, newNode, true );
   }

   private void addNodeToNodeArray( final ContentNode src, final AttributeKey key, final ContentNode newNode,
      final boolean writeIfPersistent )
   {
      Validator.notNull( "src", src );
      Validator.notNull( "key", key );
      Validator.notNull( "newNode", newNode );
      // A new array is built each time and stored through overwriteNodeAttribute, so replacing the
      // existing key raises no duplicate-attribute warning.
      ContentNode[] nodes = (ContentNode[]) src.getAttribute( key );
      if( nodes == null ){
        nodes = new ContentNode[] { newNode };
      }
      else{
        final ContentNode[] newNodes = new ContentNode[nodes.length + 1];
        System.arraycopy( nodes, 0, newNodes, 0, nodes.length );
        newNodes[nodes.length] = newNode;
        nodes = newNodes;
      }
      overwriteNodeAttribute( src, key, nodes, writeIfPersistent );
   }

   /**
    * The first repository to declare a bank wins; a later declaration in another repository, or a
    * name already in the custom definition map, is reported as an error and not stored.
    */
   private void addObjectBank( final String bankName, final String repositoryName )
   {
      // detect multiple definitions of same bank name
      if( bankToRepository.containsKey( bankName ) ){
         error( "object bank " + bankName + " already defined in repository " + bankToRepository.get( bankName ) );
      }
      else if( customDefBankToRepository.containsKey( bankName ) ){
         error( "object bank " + bankName + " already defined in custom definition repository " +
               customDefBankToRepository.get( bankName ) );
      }
      else{
         bankToRepository.put( bankName, repositoryName );
      }
   }

   private void addTask( final PostCompileTask task )
   {
      postCompileTasks.add( task );
   }

   /**
    * Registers the node as a content-tree root without writing it to the store.
    */
   public void addTopLevelNode( final ContentNode node )
   {
      Validator.notNull( "node", node );
      contentTree.addRoot( node );
   }

   /**
    * Reads the whole custom resource container file and stores it as a CUSTOM_RESOURCE_CONTAINER
    * node named after its type label. A configured path that does not exist is an error, and a
    * null path does nothing.
    */
   private void buildCustomResourceContainer()
   {
      if( customResourceContainer != null ){
        if( customResourceContainer.exists() ){
          note( "Merging custom resource container '" + customResourceContainer + '\'' );
          final byte[] data = getFileContents( customResourceContainer, "Custom Resource Container" );
          final ContentNode node =
             new ContentNode( NodeType.CUSTOM_RESOURCE_CONTAINER, NodeType.CUSTOM_RESOURCE_CONTAINER.getLabel() );
          // Duplicates are checked but the node is not written here; writeContent below stores it
          // once, as a non-root with listener notification.
          setNodeAttribute( node, AttributeKey.FILE_DATA, data, true, false );
          writeContent( node, false, true );
        }
        else{
          error( "Custom resource container specified does not exist: " + customResourceContainer );
        }
      }
   }

   public String createUniqueNodeName()
   {
      return identityPool.createUniqueIdentity();
   }

   /**
    * Stores width and height only when the bytes decode to an image; undecodable data leaves no
    * entry, so the reference-based size getters return null for it.
    */
   private void cacheGraphicDimensions( final ContentKey key, final byte[] bytes )
   {
      final ImageIcon icon = getImageIcon( bytes );
      if( icon != null ){
        final Dimension dimension = new Dimension( icon.getIconWidth(), icon.getIconHeight() );
        keyToDimension.put( key, dimension );
      }
   }

   /**
    * Depth-first walk carrying the path from the root; each child gets its own copy of branchNodes
    * so sibling branches never see each other's nodes. Meeting a node already on the path records
    * an error naming the identity's first use and interrupts the compile. Example: section A
    * contains B, which contains A; the path [A, B] already holds A, so the cycle is reported.
    */
   private void checkBranchForCircularReferences( final String parentName, final ContentTree.TreeNode parent,
      final List<ContentTree.TreeNode> branchNodes )
   {
      if( branchNodes.contains( parent ) ){
        final String msg = "Found circular reference for " + identityPool.findFirstUseOfIdentity( parentName );
        error(msg);
        compilerInterruption.setInterrupted(true);
        compilerInterruption.setReason("circular reference errors found");
      }
      else{
        branchNodes.add( parent );
        if( parent.hasChildren() ){
          final Map<String, ContentTree.TreeNode> children = parent.getChildren();
          for( String childName : children.keySet() ){
            checkBranchForCircularReferences( childName, children.get( childName ), new ArrayList<ContentTree.TreeNode>( branchNodes ) );
          }
        }
      }
   }

   /**
    * Check the branches below the section roots of the content tree for circular references.
    */
   private void checkForCircularReferences()
   {
      // Only roots whose type is SECTION are walked, each starting with an empty path.
      note( "Checking for circular references..." );

      for( String nodeName : contentTree.getRootNodeNames() ){

        // consider only roots that are sections.
        final ContentTree.TreeNode node = contentTree.findNode( nodeName );
        if( node.getType().equals( NodeType.SECTION ) ){
          checkBranchForCircularReferences( nodeName, node, new ArrayList<ContentTree.TreeNode>() );
        }
      }
   }

   /**
    * Runs precompile, then parses each source file in order, then postcompile, and returns the
    * same results object everything reports into. Any Throwable escaping these steps is recorded
    * as an error instead of being thrown.
    */
   public CompileResults compile()
   {
      // Clears any earlier interruption so this call starts fresh; interruptCompile or the
      // circular reference check may set it again.
      compilerInterruption.setInterrupted(false);

      try{
        precompile();

        phase = Phase.COMPILE;
        for( SourceFile sourceFile : sourceFiles ){
          // Interruption is only seen between files; a file already being parsed runs to its end.
          if(isInterrupted()) {
            return this.results;
          }

          // The current source file gives errors their location and lets findFile resolve relative
          // paths during parse.
          currentSourceFile = sourceFile;
          results.setCurrentSourceFile( sourceFile );
          note( "Compiling Source File \"" + this.currentSourceFile.getLogId() + '"' );
          currentSourceFile.parse( this );

          // limit the number of errors that we record.
          if( results.getErrorCount() >= errorLimit ){
            results.addError( "Reached or exceeded the specified error limit; terminating compile.", false );
            break;
          }

          // record the compiled source file in the store metadata.
          final MetadataRecord sourceRecord = MetadataRecord.makeSourceRecord( currentSourceFile );
          store.writeMetadata( sourceRecord );

          // Cleared so messages reported after parsing carry no stale location.
          currentSourceFile = null;
          results.setCurrentSourceFile( null );
        }

        // validate the content model and perform post compile tasks if the
        // error limit was not reached.
        if( results.getErrorCount() < errorLimit ){
          postcompile();
        }
      }
      catch( final Throwable ex ){
        results.addError( ex );
      }
      return results;
    }

   /**
    * Reports whether any fault is an error; a null or empty array counts as no error, and warnings
    * alone never do.
    */
   private static boolean containsError( final NodeFault[] faults )
   {
      boolean hasError = false;
      if( faults == null ){
        return hasError;
      }

      for( int i = 0; i < faults.length; i++ ){
        if( faults[i].isError() ){
          hasError = true;
          break;
        }
      }
      return hasError;
   }

   /**
    * Messages from these overloads print the source location unless printLocation is passed as
    * false.
    */
   public void error( final String message )
   {
      results.addError( message, true );
   }

   public void error( final Throwable ex )
   {
      results.addError( ex, true );
   }

   public void error( final String message, final boolean printLocation )
   {
      results.addError( message, printLocation );
   }

   public void error( final Exception ex, final boolean printLocation )
   {
      results.addError( ex, printLocation );
   }

   /**
    * Tries path as given, absolute or relative to the working directory, and if nothing exists
    * there searches from the current source file's resource location. Without a current source
    * file an error is recorded and the original, nonexistent File is returned.
    */
   public File findFile( final String path )
   {
      File file = new File( path );
      if( !file.exists() ){
        if( currentSourceFile == null ){
          error( "Cannot locate relative file, no current source file." );
        }
        else{
          file = FileUtil.findFileInPath( new File( currentSourceFile.getResourceLocation() ).getPath(), path );
        }
      }
      return file;
   }

   public ContentNode getAnonymousGraphicReference( final String type, final String data )
   {
      return getAnonymousGraphicReference( type, data, null );
   }

   /**
    * Decodes Base64 graphic text into a stored anonymous GRAPHIC node and returns a reference to
    * it. The cache name hashes the encoded text, not the decoded bytes, and adds the alt text, so
    * the same text with the same alt text reuses one stored node. Any failure is recorded and
    * gives null.
    */
   public ContentNode getAnonymousGraphicReference( final String type, final String data,
      @javax.annotation.Nullable final String altText )
   {
      Validator.notNull( "data", data );
      ContentNode node;
      InputStream b64is = null;
      try{
        // calculate the unique key stored in the map (one graphic per data and alt text value)
        final byte[] ba = data.getBytes();
        // ISO-8859-1 maps each of the 256 byte values to one char, so the hash bytes become a
        // string without loss before getGraphicNodeName appends the alt-text part.
        final String nodeName = getGraphicNodeName( new String( makeHash( ba ), "ISO-8859-1" ), altText );
        ContentKey key = graphicHashToKey.get( nodeName );
        // Only a cache miss decodes and stores; a hit goes straight to making a reference to the
        // earlier key.
        if( key == null ){
          final ByteArrayInputStream bais = new ByteArrayInputStream( ba );
          b64is = new Base64InputStream( bais );
          final ByteArrayOutputStream baos = new ByteArrayOutputStream();
          FileUtil.transferStream( b64is, baos );
          final byte[] bytes = baos.toByteArray();
          baos.close();
          bais.close();
          b64is.close();

          // Anonymous graphics have no name; writeAnonymousContent returns the key the store
          // assigns.
          node = new ContentNode( NodeType.GRAPHIC, null );
          setNodeAttribute( node, AttributeKey.GRAPHIC_DATA, bytes, true, false );
          if( type != null ){
            setNodeAttribute( node, AttributeKey.MIME_TYPE, type, true, false );
          }
          if( altText != null ){
            setNodeAttribute( node, AttributeKey.DESCRIPTION, altText, true, false );
          }
          // A null key means the write failed and was already recorded, so nothing is cached for
          // this name.
          key = writeAnonymousContent( node );
          if( key != null ){
            graphicHashToKey.put( nodeName, key );
            cacheGraphicDimensions( key, bytes );
          }
        }
        node = ContentNode.makeReferenceNode( NodeType.GRAPHIC, key, null );
      }
      catch( final Exception ex ){
        node = null;
        error( ex );
      }
      finally{
        // The stream was already closed on success; this close covers an exception part way
        // through decoding.
        try{
          if( b64is != null ){
            b64is.close();
          }
        }
        catch( final IOException ignore ){
        }
      }
      return node;
    }

   /**
    * Returns null when the content tree has no type for ident or the store fails; store failures
    * are also recorded.
    */
   public ContentKey getContentKey( final String ident )
   {
      Validator.notEmpty( "ident", ident );

      final NodeType type = contentTree.getType( ident );
      ContentKey result = null;
      if( type != null ){
        try{
          result = store.getContentKey( type, ident );
        }
        catch( final ExamStoreException ex ){
          error( ex );
        }
      }
      return result;
   }

   @Override
   public int getCurrentSourceFileColumn(){
      // -1 stands for no current source file, for both column and line.
      return currentSourceFile == null ? -1 : currentSourceFile.getCurrentColumn();
   }

   @Override
   public int getCurrentSourceFileLine(){
     return currentSourceFile == null ? -1 : currentSourceFile.getCurrentLine();
   }

   @Override
   public String getCurrentSourceFilePath(){
     // Null when no source file is being parsed.
     return currentSourceFile == null ? null : currentSourceFile.getLogId();
   }

   /**
    * Requires a current source file, since relative paths are resolved from its location; when the
    * file cannot be found or read the reason is recorded.
    */
   public byte[] getFileContents( final String relativePath, final String description )
   {
      Validator.notNull( "relativePath", relativePath );
      Validator.notNull( "description", description );
      Validator.notNull( "No current source file, unable to determine location of file: " + relativePath,
         this.currentSourceFile );
      byte[] result = null;
      final File file = findFile( relativePath );
      if( file == null ){
        error( "Unable to determine location of file: " + relativePath );
      }
      else{
        result = getFileContents( file, description );
      }
      return result;
    }

    /**
     * Reads the file into an array sized from File.length; a missing file records an error and
     * returns null, and other IO failures record an error naming description.
     */
    private byte[] getFileContents(final File file, final String description)
    {
        BufferedInputStream bis = null;
        byte[] data = null;
        try
        {
            bis = new BufferedInputStream(new FileInputStream(file));
            // The size is File.length cast to int, so the file must fit in an int-sized array.
            data = new byte[(int) file.length()];
            bis.read(data);
        }
        catch (final FileNotFoundException ignored)
        {
            error(description + " not found.");
        }
        catch (final IOException ignored)
        {
            error("Exception while accessing " + description);
        }
        finally
        {
            try
            {
                if (bis != null)
                {
                    bis.close();
                }
            }
            catch (final Exception ignored)
            {
            }
        }
        return data;
    }

   /**
    * Tries the bare name first; only when findFile returns null is each supported suffix appended
    * in order, stopping at the first non-null result. Example: for "logo", logo.jpg is tried, then
    * logo.jpeg, and so on.
    */
   public File getGraphicFile( final String name )
   {
      File imageFile = findFile( name );
      if( imageFile == null ){
        for( int i = 0; i < graphicExtensions.length; i++ ){
          imageFile = findFile( name + graphicExtensions[i] );
          if( imageFile != null ){
            break;
          }
        }
      }
      return imageFile;
   }

   /**
    * Reads and decodes the image from disk on each call; an unreadable file gives 0 rather than
    * null.
    */
   public Integer getGraphicHeight( final File file )
   {
      Validator.notNull( "file", file );
      final ImageIcon imageIcon = getImageIcon( file );
      if( imageIcon == null ){
        return new Integer( 0 );
      }
      return new Integer( imageIcon.getIconHeight() );
   }

   /**
    * Uses only dimensions cached while graphics were stored in this compile; gives null for
    * unknown keys or after postcompile clears the cache.
    */
   public Integer getGraphicHeight( final ContentNode ref )
   {
      Validator.notNull( "ref", ref );
      Integer height = null;
      final Dimension dimension = keyToDimension.get( ref.getContentKey() );
      if( dimension != null ){
        height = new Integer( dimension.height );
      }
      return height;
   }

   public ContentNode getGraphicReference( final String name, final String type )
   {
      return getGraphicReference( name, type, true );
   }

   public ContentNode getGraphicReference( final String name, final String type, final boolean embedded )
   {
      return getGraphicReference( name, type, embedded, null );
   }

   /**
    * Returns a reference to a stored GRAPHIC named from the file name and alt text, reusing one
    * already in the store. Otherwise the file is found, its extension checked, and it is either
    * embedded as bytes or recorded as a store URI source before packGraphicNode stores it.
    * Failures are recorded, and null comes back when nothing could be stored.
    */
   public ContentNode getGraphicReference( final String name, final String type, final boolean embedded,
                                           @javax.annotation.Nullable final String altText )
   {
      Validator.notNull( "name", name );
      ContentNode node = null;
      try{
        // calculate the unique key stored in the map (one graphic per file name and alt text value)
        final String nodeName = getGraphicNodeName( name, altText );
        // A graphic stored earlier under the same name and alt text is reused without reading the
        // file again.
        node = store.makeReference( NodeType.GRAPHIC, nodeName );
        if( node == null ){
          final File imageFile = getGraphicFile( name );
          if( imageFile != null ){
            final String imageExtension = FileUtil.getExtension( imageFile );
            // An unsupported or missing extension is reported, but the graphic is still built and
            // stored.
            if( imageExtension == null || !isValidImageExtension( imageExtension ) ){
              error( name + " is not a supported image file type");
            }
            node = new ContentNode( NodeType.GRAPHIC, nodeName );

            if( embedded ){
              // Embedded graphics store the file bytes and, after packing, have their dimensions
              // cached; non-embedded ones store only a source URI, so no size is cached for them.
              final byte[] bytes = new byte[(int) imageFile.length()];
              final InputStream inputStream = new BufferedInputStream( new FileInputStream( imageFile ) );
              try{
                inputStream.read( bytes );
              }
              finally{
                inputStream.close();
              }
              setNodeAttribute( node, AttributeKey.GRAPHIC_DATA, bytes, true, false );
              node = packGraphicNode( node, type, altText );

              // cache the dimensions
              cacheGraphicDimensions( node.getContentKey(), bytes );
            }
            else{
              // The source is a file URI carrying the graphic name as its query value; the file
              // itself is not read.
              final String source = "file:////store?uri=" + name;
              setNodeAttribute( node, AttributeKey.SOURCE, source, true, false );
              node = packGraphicNode( node, type, altText );
            }
          }
        }

        // The message lists the tried suffixes and the current source file's location, so a
        // current source file is needed here.
        if( node == null ){
          final String extensions = StringUtil.toListString( Arrays.asList( graphicExtensions ), ", " );
          error( "Unable to locate graphic file '" + name + " (" + extensions + ")' in " +
                 currentSourceFile.getResourceLocation().getPath() + " (list of extensions used if uri " +
                 "did not include an extension or if an image file with that extension could not be found)" );
        }
      }
      catch( final Exception ex ){
        error( ex );
      }
      return node;
   }

   /**
    * Get a node name for a graphic.  This can be used to access the repository for previously stored graphic images.
    * If the altText varies, then the returned graphic node name will vary, even if the file is the same.
    * @param name - the name of the graphic file.
    * @param altText - used to describe the graphic image.
    * @return String - the name to use to refer to this graphic.
    */
   static String getGraphicNodeName( @javax.annotation.Nullable final String name, @javax.annotation.Nullable final String altText )
   {
      // Example: name "logo" with no alt text gives "logo::null"; with alt text "A" it gives
      // "logo::65", 65 being "A".hashCode(). A null name is appended as the text "null".
      final StringBuilder sb = new StringBuilder();
      sb.append( name )
        .append( GRAPHIC_NODE_SEP );
      if( altText != null ){
        sb.append( altText.hashCode() );
      }
      else{
        sb.append( "null" );
      }
      return sb.toString();
   }

   /**
    * Same as getGraphicHeight(File) for width: decoded from disk each call, 0 when unreadable.
    */
   public Integer getGraphicWidth( final File file )
   {
      Validator.notNull( "file", file );

      final ImageIcon imageIcon = getImageIcon( file );
      if( imageIcon == null ){
        return new Integer( 0 );
      }
      return new Integer( imageIcon.getIconWidth() );
   }

   /**
    * Cache-only lookup like getGraphicHeight(ContentNode), null when the key has no cached size.
    */
   public Integer getGraphicWidth( final ContentNode ref )
   {
      Validator.notNull( "ref", ref );

      Integer width = null;
      final Dimension dimension = keyToDimension.get( ref.getContentKey() );
      if( dimension != null ){
        width = new Integer( dimension.width );
      }

      return width;
   }

   /**
    * Copies the file into memory one byte at a time through the buffer and decodes it; any
    * exception is swallowed and gives null without recording an error.
    */
   private ImageIcon getImageIcon( final File file )
   {
      ImageIcon image = null;
      InputStream inputStream = null;
      ByteArrayOutputStream outputStream = null;
      try{
        inputStream = new BufferedInputStream( new FileInputStream( file ) );
        outputStream = new ByteArrayOutputStream();
        int i = inputStream.read();
        while( i != -1 ){
          outputStream.write( i );
          i = inputStream.read();
        }
        image = getImageIcon( outputStream.toByteArray() );
      }
      catch( final Exception ignored ){
      }
      finally{
        if( inputStream != null ){
          try{
            inputStream.close();
          }
          catch( final Throwable ignored ){
          }
        }
        if( outputStream != null ){
          try{
            outputStream.close();
          }
          catch( final Throwable ignored ){
          }
        }
      }
      return image;
   }

    /**
     * Decodes with ImageIO; ImageIO.read returns null when no reader accepts the data, and the
     * ImageIcon constructor then throws NullPointerException, reported as an unsupported or
     * unreadable image. Every failure except the color-profile case gives null.
     */
    private ImageIcon getImageIcon(final byte[] imageData)
    {
        ImageIcon icon = null;
        try
        {
            icon = new ImageIcon(ImageIO.read(new ByteArrayInputStream(imageData)));
        }
        catch (final CMMException ignored)
        {
            // fall back to the toolkit image loader when the color profile cannot be handled
            icon = new ImageIcon(imageData);
        }
        catch (final IOException ex)
        {
            error(ex);
        }
        catch (final NullPointerException ex)
        {
            error("Unable to read image file; the file maybe in an unsupported format, corrupt or encrypted.");
        }
        return icon;
    }

   public NodeType getNodeType( final String ident )
   {
      return contentTree.getType( ident );
   }

   /**
    * Lookup the owner of the specified reference in the content store.
    * @param reference - the reference to look up.
    * @return the node or <code>null</code>.
    * @throws ExamStoreException if there was a store problem.
    */
   private @Nullable ContentNode getReferenceOwner( final ForwardReference reference )
               throws ExamStoreException
   {
      final String ownerIdent = reference.getOwnerIdent();
      final NodeType ownerType = contentTree.getType( ownerIdent );
      // An owner unknown to the content tree, or known but with no store key yet, gives null so
      // callers can leave the reference pending.
      if (ownerType == null)
         return null;
      final ContentKey ownerKey = store.getContentKey( ownerType, ownerIdent );
      if (ownerKey == null)
         return null;
      return store.readContent( ownerKey, false, false );
   }

    @Override
    public List<QTICompiler.PossibleSchema> getValidationSchemas()
    {
        return schemas;
    }

    public boolean inPostcompile()
   {
      return phase == Phase.POSTCOMPILE;
   }

    /**
     * Interrupt (stop) a compile in progress. The compiler should stop processing as soon as possible upon
     * receiving this interruption.
     * @see #isInterrupted()
     */
   @Override
   public void interruptCompile()
   {
       // The flag is volatile, so a call from another thread is seen at the next check between
       // source files or postcompile steps.
       compilerInterruption.setInterrupted(true);
   }


    public boolean isAccessibilityValidationEnabled()
    {
        return accessibilityValidationEnabled;
    }

   public boolean isIdentityValid( final String identity )
   {
      Validator.notNull( "identity", identity );
      return identityPool.isIdentityValid( identity );
   }

   /**
    * Searches from the current source file's parent, so a current source file is required; a null
    * search result means invalid.
    */
   public boolean isURIValid( final String uri )
   {
      final File file = FileUtil.findFileInPath( currentSourceFile.getParent(), uri );
      return file != null;
   }

   /**
    * Example: extension "PNG" becomes ".PNG", which matches ".png" ignoring case.
    */
   private boolean isValidImageExtension( final String extension )
   {
      for( int i = 0; i < graphicExtensions.length; i++ ){
        if( graphicExtensions[i].equalsIgnoreCase( '.' + extension ) ){
          return true;
        }
      }
      return false;
   }

   /**
    * Registers name with the identity pool before building the node; only SUPPORT_FILE uses
    * relaxed registration. GUID strings are converted through the pool and set only when
    * conversion gives a UUID. The node is returned unwritten.
    */
   public ContentNode makeContentNode( final NodeType type, final String name, @Nullable final String revisionGUID, @Nullable final String masterGUID )
   {
      if( NodeType.SUPPORT_FILE.equals( type )){ 
        // Allow resource files to keep their original name, but register it.
        identityPool.registerIdentityRelaxed( name ); 
      } else {
        identityPool.registerIdentity( name );
      }

      final ContentNode result = new ContentNode( type, name );
      if( revisionGUID != null ){
        final UUID guid = identityPool.makeGUID( revisionGUID );
        if( guid != null ){
          setNodeAttribute( result, AttributeKey.REVISION_GUID, guid );
        }
      }
      if( masterGUID != null ){
        final UUID guid = identityPool.makeGUID( masterGUID );
        if( guid != null ){
          setNodeAttribute( result, AttributeKey.MASTER_GUID, guid );
        }
      }
      return result;
   }

   /**
    * Digests the bytes with the algorithm named "sha"; if the platform lacks it, the error is
    * recorded and null returned.
    */
   private @Nullable byte[] makeHash( final byte[] bytes )
   {
      try{
        final MessageDigest sha = MessageDigest.getInstance( "sha" );
        return sha.digest( bytes ); 
      }
      catch( final NoSuchAlgorithmException ex ){
        error( ex );
        return null;
      }
   }

   /**
    * Returns a store reference when the store has a key for the name; otherwise an external object
    * bank reference from the precompile bank map or, failing that, the custom definition map, the
    * latter marked dynamic. Names in neither throw ReferenceNotFoundException, and store failures
    * are rethrown as that exception naming type and name.
    */
   public ContentNode makeReference( final NodeType type, final String name )
         throws ReferenceNotFoundException
   {
      Validator.notNull( "type", type );
      Validator.notEmpty( "name", name );

      try{
        final ContentKey key = store.getContentKey( type, name );
        final ContentNode result;
        if( null == key ){
          final List<NodeFault> faults = new ArrayList<NodeFault>();
          if( bankToRepository.containsKey( name ) ){
            result = store.writeExternalReference( bankToRepository.get( name ), NodeType.OBJECT_BANK, name, faults );
          }
          else if( customDefBankToRepository.containsKey( name ) ){
            result = store.writeExternalReference( customDefBankToRepository.get( name ), NodeType.OBJECT_BANK, name, faults );

            // Mark the object bank reference as dynamic.
            overwriteNodeAttribute( result, AttributeKey.SYS_REF_DYNAMIC, Boolean.TRUE );
          }
          else{
            throw new ReferenceNotFoundException( "Unable to resolve reference: " + name );
          }
          // Faults raised while writing the external reference are reported under the object bank
          // label.
          recordFaults( NodeType.OBJECT_BANK.toString(), faults.toArray( new NodeFault[faults.size()] ) );
        }
        else{
          result = store.makeReference( type, name );
        }
        return result;
      }
      catch( final ExamStoreException ex ){
        throw new ReferenceNotFoundException( "Failed to locate reference to " + type.toString() + ','
                                              + name, ex );
      }
    }

   /**
    * Creates a uniquely named placeholder of the unresolved reference type and writes it
    * anonymously; the node itself is returned, not a reference to it.
    */
   public ContentNode makeUnresolvedNode()
   {
      final ContentNode child = makeContentNode(UNRESOLVED_REFERENCE, createUniqueNodeName(), null, null);
      this.writeAnonymousContent( child );
      return child;
   }

   public void note( final String message )
   {
      results.addNote(message);
   }

   private void notifiyListenersChildAdded( final ContentNode parent, final ContentNode child )
   {
      for( final BackendListener listener : listeners ){
        listener.childAdded( parent, child );
      }
   }

   private void notifiyListenersNodeWritten( final ContentNode node )
   {
      // Nodes without a content name reach no listener, so anonymous content never triggers
      // metadata, cross-reference or reference resolution work.
      if( node.getContentName() != null ){
        for( final BackendListener listener : listeners ){
          listener.nodeWritten( node );
        }
      }
   }

   /**
    * Replaces a value without the duplicate-attribute warning and rewrites persistent nodes; null
    * node, key or value is rejected.
    */
   public void overwriteNodeAttribute( final ContentNode node, final AttributeKey key, final Object value )
   {
      Validator.notNull( "node", node );
      Validator.notNull( "key", key );
      Validator.notNull( "value", value );
      setNodeAttribute( node, key, value, false, true );
   }

   private void overwriteNodeAttribute( final ContentNode node, final AttributeKey key, final Object value,
      final boolean writeIfPersistent )
   {
      setNodeAttribute( node, key, value, false, writeIfPersistent );
   }

   /**
    * Store (as content) and create a reference to a new graphic node.
    * @param node the node should have have its data attribute set (graphic_data).
    * @param type the mime type of the new graphic node or null if not known.
    * @param alt the alt text for the node or null if not known.
    * @return a reference to the graphic content.
    * @throws ExamStoreException for a store problem.
    */
   private ContentNode packGraphicNode( final ContentNode node, @javax.annotation.Nullable final String type,
      @javax.annotation.Nullable final String alt )
      throws ExamStoreException
   {
      Validator.notNull( "Graphic node should not be null", node );
      Validator.isEqual( "Must be a graphic node", node.getType(), NodeType.GRAPHIC );
      if( type != null ){
        setNodeAttribute( node, AttributeKey.MIME_TYPE, type, true, false );
      }
      if( alt != null ){
        setNodeAttribute( node, AttributeKey.DESCRIPTION, alt, true, false );
      }
      // Written as a non-root with listener notification, then looked up by name to produce the
      // reference, so the node must carry a name.
      writeContent( node, false, true );
      return store.makeReference( NodeType.GRAPHIC, node.getName() );
   }

   /**
    * Sequentially validate the contents of the store.
    * @throws ExamStoreException if the store balked at resolving content.
    */
   private void performPostCompileContentModelValidations()
         throws ExamStoreException
   {
      // Callers must check for unresolved references first; postcompile does so before calling
      // here.
      if (forwardReferenceManager.hasUnresolvedReferences())
         throw new IllegalStateException("performPostCompileContentModelValidations has been called while there are still unresolved references.");
      note("Performing post compile validations...");
      // All visitors run inside one composite, dispatched once per entry point, and their faults
      // are collected from the composite after every entry point is done.
      final Dispatcher<ContentNode, ValidationVisitor> dispatcher = new PostCompileDispatcher( dictionary );
      final ValidationVisitor visitor =
         new CompositeVisitor( new PayloadValidationVisitor(), new PreconditionValidationVisitor(),
            new InitialReviewValidationVisitor(), new LinkRefIdValidationVisitor(),
            new CloneReferenceValidationVisitor(), new AccommodationValidationVisitor(),
            new InputVariableValidationVisitor(), new NDAItemsValidationVisitor(), 
            new PassingConditionValidationVisitor(), new FixedExperimentalContentValidationVisitor(),
            new AttributeScopeValidationVisitor( 
               new ScratchPadAllowedInScope(), 
               new WindowManagerAllowedInScope()), new RandomExperimentalContentValidationVisitor(),
            new LOFTValidationVisitor(), new RecordOutcomeValidationVisitor(),
            new MultipleChoiceResponseValidationVisitor(), new AliasValidationVisitor() );

      // A set, so a node returned by both queries, by ContentNode equality, is dispatched once.
      final Collection<ContentNode> validationEntryPoints = new HashSet<ContentNode>( 1 );
      validationEntryPoints.addAll( store.readContent( NodeType.ASSESSMENT, true, true ) );

      // object banks are validation entry points as well.
      validationEntryPoints.addAll( store.readContent( NodeType.OBJECT_BANK, true, true ) );

      for( ContentNode entryPoint : validationEntryPoints ){
        dispatcher.dispatch( entryPoint, visitor );
      }
      // No source file is current during postcompile, so these messages carry no location.
      NodeFault[] faults = visitor.getNodeFaults();
      for(final NodeFault fault : faults){
        if( fault.isError() ){
          error( fault.getDescription() );
        }
        else{
          warning( fault.getDescription() );
        }
      }
   }

   /**
    * Iterate through the current list of post compile tasks and preform them.
    */
   private void performPostCompileTasks()
   {
      // Tasks run in the order listeners queued them; the list is cleared afterwards so a later
      // postcompile does not repeat them.
      note( "Performing post compile tasks..." );
      for( final PostCompileTask task : postCompileTasks ){
        task.perform( this, store );
      }
      postCompileTasks.clear();
   }

   /**
    * Perform post compile activities (if there is a limit specified than this
    * will only be executed if the compile was completed without reaching the error limit).
    */
   private void postcompile()
   {
      // Interruption is checked after each step that may set it; returning early skips the store
      // metadata write and the cache clearing.
      try{
        this.phase = Phase.POSTCOMPILE;
        if(isInterrupted())
        {
          return;
        }

        // build the custom resource container if need be.
        buildCustomResourceContainer();
        if(isInterrupted())
        {
          return;
        }

        // Unresolved references are reported here but do not stop the steps that follow; they only
        // skip content-model validation.
        if( forwardReferenceManager.hasUnresolvedReferences() ){
          error( "Unresolved forward references : " + forwardReferenceManager.getUnresolvedReferences() );
        }

        checkForCircularReferences();
        if(isInterrupted())
        {
          return;
        }

        // Tasks run after the circular-reference check and before validation, so validation sees
        // child metadata already stripped and unenumerated items collected.
        performPostCompileTasks();
        
        // validate the content model (ONLY in the situation where there are no unresolved forward references)
        if( !forwardReferenceManager.hasUnresolvedReferences() ){
          performPostCompileContentModelValidations();
        }
      

        // The cross reference kept by ItemCrossReferenceBackendListener is saved as store metadata
        // under the key "ItemXREF".
        final MetadataRecord storeRecord = MetadataRecord.makeStoreRecord();
        storeRecord.putValue( "ItemXREF", itemXRef );
        store.writeMetadata( storeRecord );
        // After these clears, reference-based width and height lookups return null.
        graphicHashToKey.clear();
        keyToDimension.clear();
      }
      catch( final Throwable ex ){
        results.addError( ex );
      }
    }

   /**
    * Set up for compilation.
    */
   private void precompile()
      throws Exception
   {
      // Writes compile-date and compiler-version metadata, then resets the handler registry, then
      // indexes object bank names from each listed repository that exists.
      this.phase = Phase.PRECOMPILE;
      store.writeMetadata( MetadataRecord.makeCompileDateRecord() );
      store.writeMetadata( MetadataRecord.makeCompilerVersionRecord( Environment.getVersion() ) );
      // Cleared at the start of each compile, before any source file is parsed.
      ElementHandlerRegistry.clear();
      final SearchStrategies dummySearch = new SearchStrategies();
      for( String externalRepository : externalRepositoryFiles ){
        if(this.isInterrupted())
        {
          return;
        }
        final File repository = new File( externalRepository );
        if( repository.exists() ){
          try{
            // Each repository is opened only to list its object bank names and then closed; a
            // store failure is recorded without location and the loop moves on.
            final ExamStore tempStore = RepositoryExamStore.open( repository, false, dummySearch );
            final List<String> banks = Arrays.asList( tempStore.getObjectBankNames() );
            for( String bank : banks ){
              addObjectBank( bank, externalRepository );
            }
            tempStore.close();
          }
          catch( final ExamStoreException ex ){
            error( ex, false );
          }
        }
        else{
          // A missing repository file is an error, but the remaining repositories are still
          // indexed.
          error( "The Exam file named '" + repository.getName() +
                 "' specified in the [Search] section of the project file does not exist." );
        }
      }
   }

   /**
    * Record validation errors for a node.
    * @param nodeType a descriptive name for the type of node being validated.
    * @param faults the faults that should be recoreded.
    */
   private void recordFaults( final String nodeType, final NodeFault[] faults )
   {
      // Example: label "Item" with an error fault "bad id" records "Item validation error - bad
      // id"; each fault decides whether its location is printed.
      for( int i = 0; i < faults.length; i++ ){
        if( faults[i].isError() ){
          error( nodeType + " validation error - " + faults[i].getDescription(), faults[i].reportLocation() );
        }
        else{
          warning( nodeType + " validation warning - " + faults[i].getDescription(), faults[i].reportLocation() );
        }
      }
   }

   public void registerIdentity( final String identity )
   {
      identityPool.registerIdentity( identity );
   }

   void removeBackendListener( final BackendListener listener )
   {
      Validator.notNull( "backend listener", listener );
      listeners.remove( listener );
   }

   public void removeTopLevelNode( final String nodeName )
   {
      // Hands the name to the content tree's prune list; the store is not touched here.
      contentTree.addToPrune( nodeName );
   }

   public void setAccessibilityValidationEnabled( final boolean enabled )
   {
      accessibilityValidationEnabled = enabled;
   }

   /**
    * Attempt to resolve a specific forward reference to the content store.
    * @param reference the forward reference to resolve.
    * @throws ReferenceNotFoundException if the reference cannot be resolved.
    */
   private void resolveForwardReference( final ForwardReference reference )
      throws ReferenceNotFoundException
   {
      // An owner not yet in the tree or store leaves the reference pending without error; a found
      // owner is resolved and rewritten with listener notification, which may resolve further
      // references.
      try{
        final ContentNode ownerNode = getReferenceOwner( reference );
        if (ownerNode != null){
          this.resolveForwardReference( reference, ownerNode );
          this.writeContent( ownerNode, false, true );
        }

      }
      catch( final ExamStoreException ex ){
        error( ex.getMessage() + "  " + reference.getSourceLocation() );
      }
   }

   /**
    * Resolve a reference against its owner node.
    * @param reference - the reference to resolve.
    * @param ownerNode - the owner of the reference.
    * @throws ReferenceNotFoundException - if the reference can't be resolved.
    */
   private void resolveForwardReference( final ForwardReference reference, final ContentNode ownerNode )
               throws ReferenceNotFoundException
   {
      // Without a referenced type, the type comes from the content tree node or node reference for
      // the ident; an unknown ident leaves referencedNode null and the exception below is thrown.
      Validator.isEqual( "Reference owner ident must equal owner ident", reference.getOwnerIdent(), ownerNode.getContentName() );
      ContentNode referencedNode = null;
      if( reference.getReferencedType() == null ){
        final ContentTree.TreeNode treeNode = contentTree.findNodeOrNodeRef( reference.getReferencedIdent() );
        if( treeNode != null ){
          referencedNode = makeReference( treeNode.getType(), reference.getReferencedIdent() );
        }
      }
      else{
        try{
          referencedNode = makeReference( reference.getReferencedType(), reference.getReferencedIdent() );
        }
        catch( ReferenceNotFoundException ex ){
          // The source location is appended so the message points at where the reference was
          // written.
          throw new ReferenceNotFoundException( ex.getMessage() + "  " + reference.getSourceLocation(), ex );
        }
      }

      if( referencedNode != null ){
        // Attaching the target to the owner is handed to the manager along with both nodes and
        // this backend.
        this.forwardReferenceManager.resolve( reference, ownerNode, referencedNode, this );
      }
      else {
        throw new ReferenceNotFoundException( "Unable to resolve reference: " + reference );
      }
    }

   /**
    * Rejects a null node, key or value before delegating.
    */
   public void setNodeAttribute( final ContentNode node, final AttributeKey key, final Object value )
   {
      Validator.notNull( "node", node );
      Validator.notNull( "key", key );
      Validator.notNull( "value", value );
      // set the attribute and warn on duplicates.
      setNodeAttribute( node, key, value, true, true );
   }

   /**
    * The type's attribute check runs first and its faults are recorded; the value is set only when
    * there is no error fault. A duplicate gives a warning but the new value still replaces the old
    * one. Any exception is recorded rather than thrown.
    */
   private void setNodeAttribute( final ContentNode node, final AttributeKey key, final Object value, final boolean 
         checkForDuplicates, final boolean writeIfPersistent )
   {
      try{
        final NodeFault[] faults = node.getType().acceptAttribute( node, key, value );
        recordFaults( node.getType().getLabel(), faults );

        // check for duplicates and report any.
        if( checkForDuplicates ){
          final Object currentValue = node.getLocalAttribute( key );
          if( currentValue != null ){
            warning( "Duplicate Attribute '" + key.toString() + "' is already defined for node type '" +
                  node.getType().toString() + "' with name '" + node.getName() + '\'');
          }
        }

        if( !containsError( faults ) ){
          node.setAttribute( key, value );
          // Persistent nodes are rewritten at once, as non-roots with listener notification.
          if( writeIfPersistent && node.isPersistent() ){
            writeContent( node, false, true );
          }
        }
      }
      catch( final Exception ex ){
        error( ex );
      }
    }

   public void setValidationSchemas(final List<QTICompiler.PossibleSchema> schemas)
   {
      this.schemas = schemas;
   }

   public void syntaxError( final String message )
   {
      results.addSyntaxError( message );
   }

   public void warning( final String message )
   {
      results.addWarning( message, true );
   }

   public void warning( final String message, final boolean printLocation )
   {
      results.addWarning( message, printLocation );
   }

   /**
    * Validates and stores an unnamed node; there is no root tracking or listener notification, and
    * a failure gives a null key.
    */
   public ContentKey writeAnonymousContent( final ContentNode node )
   {
      Validator.notNull( "node", node );
      ContentKey key = null;
      try{
        acceptContent( node );
        key = store.writeAnonymousContent( node );
      }
      catch( final Exception ex ){
        error( ex );
      }
      return key;
    }

   /**
    * Validates, stores, then tracks roots and notifies listeners; acceptContent records faults,
    * but its result does not decide whether the store write happens. A root is added when the
    * caller says so or the content type is in ALWAYS_ROOT.
    */
   public void writeContent( final ContentNode node, final boolean isTopLevelNode, final boolean notifyListeners )
   {
      Validator.notNull( "node", node );
      try{
        acceptContent( node );
        store.writeContent( node );
        if( isTopLevelNode || ALWAYS_ROOT.contains( node.getContentType() ) ){
          contentTree.addRoot( node );
        }
        // Passing false keeps a write made from inside a listener or task from notifying the
        // listeners again.
        if( notifyListeners ){
          notifiyListenersNodeWritten( node );
        }
      }
      catch( final Exception ex ){
        error( ex );
      }
   }

   /**
    * A listener for events from the compiler backend.
    */
   public interface BackendListener
   {
      /**
       * Called when a child is added as a parent to a node.
       * @param parent the parent to whom the child was added.
       * @param child the child added to the parent.
       */
      void childAdded( ContentNode parent, ContentNode child );

      /**
       * Called when a node is written to the store.
       * @param node the node written to the store.
       */
      void nodeWritten( ContentNode node );
   }

   /**
    * Moves metadata of item and section children up to their parent, and turns full metadata nodes
    * on written items and sections into stored references.
    */
   private static final class ChildMetadataBackendListener
      implements BackendListener
   {
      /**
       * Item and section are the only content types handled, each mapped to its own metadata
       * attribute.
       */
      private static final Map<NodeType, AttributeKey> nodeTypeToMetadataAttributeKey =
         new HashMap<NodeType, AttributeKey>( 2 );

      static
      {
        nodeTypeToMetadataAttributeKey.put( NodeType.ITEM, AttributeKey.ITEM_METADATA );
        nodeTypeToMetadataAttributeKey.put( NodeType.SECTION, AttributeKey.SECTION_METADATA );
      }

      private final BackendImpl backend;
      private final ExamStore store;

      private ChildMetadataBackendListener( final BackendImpl backend, final ExamStore store )
      {
        this.backend = backend;
        this.store = store;
      }

      /**
       * Every added child goes through metadata moving and, for sections, unenumerated item
       * collection.
       */
      public void childAdded( final ContentNode parent, final ContentNode child )
      {
        Validator.notNull( "parent", parent );
        Validator.notNull( "child", child );
        moveChildMetaData( parent, child );
        collectUnenumeratedItems( child );
      }

      /**
       * Each section added as a child gets a task that, in postcompile, records its unenumerated
       * items.
       */
      private void collectUnenumeratedItems( final ContentNode child )
      {
        if( NodeType.SECTION.equals( child.getContentType() ) ){
          backend.addTask( new CollectUnenumeratedItemsTask( child.getContentKey() ) );
        }
      }

      /**
       * For an item or section child, a reference child is read from the store so its metadata is
       * visible. Each metadata entry is appended to the parent's CHILD_METADATA without writing
       * the parent, and one removal task is queued per entry. If the read fails the error is
       * recorded and the reference node itself is inspected.
       */
      private void moveChildMetaData( final ContentNode parent, final ContentNode child )
      {
        if( nodeTypeToMetadataAttributeKey.containsKey( child.getContentType() ) ){
          ContentNode resolvedChild = child;
          try{
            if( NodeType.REFERENCE.equals( resolvedChild.getType() ) ){
              // Resolve the node in the store.
              resolvedChild = store.readContent( child.getContentKey(), false, false );
            }
          }
          catch( final ExamStoreException ex ){
            backend.error( ex );
          }

          final AttributeKey attribute = nodeTypeToMetadataAttributeKey.get( child.getContentType() );

          final ContentNode[] metadata = (ContentNode[]) resolvedChild.getAttribute( attribute );
          if( metadata != null && metadata.length > 0 ){
            for( final ContentNode metadataReference : metadata ){
              backend.addTask( new RemoveAttributeTask( child.getContentKey(), attribute ) );
              backend.addNodeToNodeArray( parent, AttributeKey.CHILD_METADATA, metadataReference, false );
            }
          }
        }
      }

      /**
       * For a written item or section, full metadata nodes get a back-key to their owner, are
       * written without notification, and are replaced by references by type and name; reference
       * entries are kept as they are. The owner is then rewritten without notification, so this
       * listener does not run again for it.
       */
      public void nodeWritten( final ContentNode node )
      {
        if( null == node ){
          throw new IllegalArgumentException( "Null: node." );
        }
        if( null == node.getKey() ){
          throw new IllegalArgumentException( "No key: node." );
        }
        final AttributeKey metadataKey = nodeTypeToMetadataAttributeKey.get( node.getContentType() );
        if( metadataKey != null ){
          final ContentNode[] metadataNodes = (ContentNode[]) node.getAttribute( metadataKey );

          // replace any metadata nodes present with references to them
          if( metadataNodes != null && metadataNodes.length > 0 ){
            // Removed first so addNodeToNodeArray rebuilds the attribute from empty in the
            // original order.
            node.removeAttribute( metadataKey );
            for( ContentNode metadata : metadataNodes ){

              // If the metadata node is a reference node, then add it to the content record
              if( NodeType.REFERENCE.equals( metadata.getType() ) ){
                backend.addNodeToNodeArray( node, metadataKey, metadata, false );
              }
              else{

                // The metadata node is written as content, with a key back to this node, and referenced.
                try{
                  backend.setNodeAttribute( metadata, AttributeKey.METADATA_REFKEY, node.getContentKey(), true, false );
                  backend.writeContent( metadata, false, false );
                  final ContentNode reference = store.makeReference( metadata.getContentType(), metadata.getContentName() );
                  backend.addNodeToNodeArray( node, metadataKey, reference, false );
                }
                catch( final ExamStoreException ex ){
                  backend.error( ex );
                }
              }
            }
            backend.writeContent( node, false, false );
          }
        }
      }
   }

   /**
    * Records on a section the names of its item children whose ENUMERATE_ITEM is Boolean.FALSE; an
    * absent or true value counts as enumerated.
    */
   private static final class CollectUnenumeratedItemsTask
      implements PostCompileTask
   {
      private final ContentKey contentKey;

      private CollectUnenumeratedItemsTask( final ContentKey contentKey )
      {
        this.contentKey = contentKey;
      }

      public void perform( final BackendImpl backend, final ExamStore examstore )
      {
        Validator.notNull( "backend", backend );
        Validator.notNull( "examstore", examstore );
        try{
          final ContentNode section = examstore.readContent( this.contentKey, false, false );
          // Reference children are read from the store so their own attributes are checked; the
          // section is rewritten only when at least one such item exists.
          final Collection<String> unenumeratedItems = new HashSet<String>( section.getChildren().size() );
          for( final ContentNode child : section.getChildren() ){
            if( NodeType.ITEM.equals( child.getContentType() ) ){
              ContentNode resolvedChild = child;
              if( NodeType.REFERENCE.equals( child.getType() ) ){
                resolvedChild = examstore.readContent( child.getContentKey(), false, false );
              }
              if( Boolean.FALSE.equals( resolvedChild.getAttribute( AttributeKey.ENUMERATE_ITEM ) ) ){
                unenumeratedItems.add( resolvedChild.getName() );
              }
            }
          }
          if( !unenumeratedItems.isEmpty() ){
            section.setAttribute( AttributeKey.UNENUMERATED_ITEMS, unenumeratedItems );
            backend.writeContent( section, false, false );
          }
        }
        catch( final ExamStoreException ex ){
          backend.error( ex );
        }
      }
   }

   /**
    * Counts errors, fatals, syntax errors and warnings, logs each through log4j with the current
    * source position, and forwards a CompileMessage to every registered handler.
    */
   public static final class CompileResultsImpl
      implements CompileResults
   {
      private static final int INIT_HANDLER_CAPACITY = 8;
      private int errorCount;
      private int fatalCount;
      /**
       * Once false, errors stop counting toward the backend's error limit as well, since compile
       * compares only getErrorCount with the limit.
       */
      private boolean incrementErrorCount = true;
      private int syntaxErrorCount;
      private Filter syntaxErrorLogFilter = null;
      private int warningCount;
      /**
       * A HashSet, so handler notification order is unspecified and a handler added twice is kept
       * once.
       */
      private final Set<CompileMessageHandler> handlers = new HashSet<CompileMessageHandler>( INIT_HANDLER_CAPACITY );
      private Exception exception;
      private @Nullable SourceFile currentSourceFile;

      public void addError( final String message )
      {
        addError( message, true );
      }

      public void addError( final Throwable ex )
      {
        addError( ex, true );
      }

      /**
       * Location comes from the current source file only when one is set and printLocation is
       * true; otherwise no position is logged.
       */
      public void addError( final String message, final boolean printLocation )
      {
        if( currentSourceFile != null  && printLocation ){
          addError( message, currentSourceFile.getCurrentTokenImage(),
             currentSourceFile.getCurrentLine(), currentSourceFile.getCurrentColumn() );
        }
        else{
          addError( message, null, 0, 0 );
        }

        // In debug mode a new Throwable is logged to capture the stack of the code that reported
        // the error.
        if( LogAdapter.isDebugEnabled() ){
           LOG.error(new Throwable("Compiler error detection trace."));
        }
      }

      public void addError( final Throwable ex, final boolean printLocation )
      {
        final String message = messageOf( ex );

        if( currentSourceFile != null && printLocation ){
          addError( message, currentSourceFile.getCurrentTokenImage(),
             currentSourceFile.getCurrentLine(), currentSourceFile.getCurrentColumn() );
        }
        else{
          addError( message, null, 0, 0 );
        }

        LOG.error( "Compiler error detection trace.", ex );
      }

      /**
       * Logs the formatted message; the count rises only while incrementErrorCount holds, but
       * handlers are notified either way.
       */
      public void addError( final String message, @Nullable final String tokenImage, final int line, final int column )
      {
        LOG.error( formatErrorMessage( message, tokenImage, line, column ) );
        if (incrementErrorCount){
          this.errorCount++;
        }
        this.notifyListeners( new CompileMessage( CompileMessage.CompileMessageType.ERROR, message, this.currentSourceFile ) );

      }

      /**
       * Fatal errors are counted apart from errors, so they never reach the backend's error limit
       * but are included in getErrorSum.
       */
      public void addFatal( final Throwable ex )
      {
        Validator.notNull( "ex", ex );
        fatalCount++;
        final String message = messageOf( ex );
        // Without a source file the token stays empty and line and column stay 0, so no position
        // is appended.
        String token = "";
        int line = 0;
        int column = 0;
        if( currentSourceFile != null ){
          token = currentSourceFile.getCurrentTokenImage();
          line = currentSourceFile.getCurrentLine();
          column = currentSourceFile.getCurrentColumn();
        }
        LOG.log( Level.FATAL, formatErrorMessage( message, token, line, column ) );
        LOG.error( "Compiler error detection trace.", ex );
        notifyListeners( new CompileMessage( CompileMessage.CompileMessageType.FATAL, message, currentSourceFile ) );
      }

      public void addMessageHandler( final CompileMessageHandler handler )
      {
        this.handlers.add( handler );
      }

      public void addNote( final String message )
      {
        if( this.currentSourceFile != null ){
           addNote( message, this.currentSourceFile.getCurrentTokenImage(),
              this.currentSourceFile.getCurrentLine(), this.currentSourceFile.getCurrentColumn() );
        }
        else{
           addNote( message, null, 0, 0 );
        }
      }

      public void addNote( final String message, @Nullable final String tokenImage, final int line, final int column )
      {
        LOG.info( formatErrorMessage( message, tokenImage, line, column ) );
        this.notifyListeners( new CompileMessage( CompileMessage.CompileMessageType.NOTE, message, this.currentSourceFile ) );
      }

      /**
       * Syntax errors are logged, counted and forwarded only while a source file is current;
       * otherwise only the null check runs.
       */
      public void addSyntaxError( final String message )
      {
        Validator.notNull( "message", message );
        if( this.currentSourceFile != null ){
          final String tokenImage = currentSourceFile.getCurrentTokenImage();
          final int line = currentSourceFile.getCurrentLine();
          final int column = currentSourceFile.getCurrentColumn();
          // The first syntax error installs the log filter before logging at the SYNTAX_ERROR
          // level.
          setSyntaxErrorLogFilter();
          LOG.log( Backend.SYNTAX_ERROR, formatErrorMessage( message, tokenImage, line, column ) );
          syntaxErrorCount++;
          notifyListeners( new CompileMessage( CompileMessage.CompileMessageType.SYNTAX, message, this.currentSourceFile ) );
        }
      }

      public void addWarning( final String message, final boolean printLocation )
      {
        if( currentSourceFile != null && printLocation ){
          addWarning( message, currentSourceFile.getCurrentTokenImage(),
             currentSourceFile.getCurrentLine(), currentSourceFile.getCurrentColumn() );
        }
        else{
          addWarning( message, null, 0, 0 );
        }
      }

      public void addWarning( final String message, @Nullable final String tokenImage, final int line, final int column )
      {
        warningCount++;
        LOG.warn( formatErrorMessage( message, tokenImage, line, column ) );
        notifyListeners( new CompileMessage( CompileMessage.CompileMessageType.WARNING, message, this.currentSourceFile ) );
      }

      /**
       * Example: a NullPointerException with no message gives "NullPointerException".
       */
      private static String messageOf( final Throwable ex )
      {
        final String message = ex.getMessage();
        // we don't have a message, use the exception class name as the error.
        return message == null ? ex.getClass().getSimpleName() : message;
      }

      private String formatErrorMessage( final String message, final String tokenImage, final int line, final int column )
      {
        final StringBuilder result = new StringBuilder( message );
        if( !StringUtil.isEmpty( tokenImage ) || line > 0 || column > 0 ){
          result.append( "  [" );
          if( !StringUtil.isEmpty( tokenImage ) ){
            result.append( "Current tag: " ).append( tokenImage );
          }
          if( line > 0 ){
            result.append( " line: " ).append( line );
          }
          if( column > 0 ){
            result.append( " column: " ).append( column );
          }
          result.append( ']' );
        }
        return result.toString();
      }

      public int getErrorCount()
      {
        return errorCount;
      }

      /**
       * Total of regular, syntax and fatal errors; warnings are not included.
       */
      public int getErrorSum()
      {
        return this.errorCount + this.syntaxErrorCount + this.fatalCount;
      }

      public int getFatalCount()
      {
        return fatalCount;
      }

      /**
       * Example: 1 warning and an error sum of 2 give "Encountered 1 warning and 2 errors.".
       */
      public String getSummary()
      {
        final int errorSum = getErrorSum();
        return "Encountered " + warningCount + " warning" + (warningCount == 1 ? "" : "s") + " and " + errorSum +
               " error" + (errorSum == 1 ? "" : "s") + '.';
      }

      public int getSyntaxErrorCount()
      {
        return syntaxErrorCount;
      }

      public int getWarningCount()
      {
        return warningCount;
      }

      public void notifyListeners( final CompileMessage message )
      {
        for( final CompileMessageHandler handler : handlers ){
          handler.handle( message );
        }
      }

      public void setCurrentSourceFile( @Nullable final SourceFile currentSourceFile )
      {
        this.currentSourceFile = currentSourceFile;
      }

      /**
       * Adds the syntax error log filter the first time a syntax error is found in a given compile instance;
       * from then on errors are no longer counted.
       */
      private void setSyntaxErrorLogFilter()
      {
        // Installed at most once per results instance.
        if( this.syntaxErrorLogFilter == null ){
          this.syntaxErrorLogFilter = new SyntaxErrorLogFilter();
          LogAdapter.addFilter( this.syntaxErrorLogFilter );
          this.incrementErrorCount = false;
        }
      }
   }

   /**
    * This is the compiler's content dictionary impl, filling up this class's role as the content dictionary
    * agent.
    */
   private final class DefaultContentDictionary
      implements ContentDictionary
   {

      DefaultContentDictionary()
      {
      }

      @Override
      public ContentNode lookup( final ContentNode referenceNode )
      {
         return this.lookup( referenceNode, false );
      }

      /**
       * Looks up the content the reference node points to.
       */
      public ContentNode lookup( final ContentNode referenceNode, final boolean recursively )
      {
         // Only REFERENCE nodes are accepted; the target key is read from SYS_NODE_KEY.
         if( !referenceNode.getType().equals( NodeType.REFERENCE ) ){
            throw new IllegalArgumentException( "Exception: Expected node of type " + NodeType.REFERENCE +
               ", received node of type " + referenceNode.getType() );
         }
         return this.lookup( (ContentKey) referenceNode.getAttribute( AttributeKey.SYS_NODE_KEY ), recursively );
      }

      @Nullable
      public ContentNode lookup( final ContentKey key, final boolean recursively )
      {
         // Store read failures are recorded on the enclosing backend and give null.
         ContentNode ret = null;
         try{
            ret = BackendImpl.this.store.readContent( key, false );
         }
         catch( final ExamStoreException examStoreException ){
            BackendImpl.this.error( examStoreException );
         }
         return ret;
      }
   }

   private static class ForwardReferenceComparator
      implements Comparator<ForwardReference>
   {
      public int compare( final ForwardReference o1, final ForwardReference o2 )
      {
        return o1.getOwnerIdent().compareTo( o2.getOwnerIdent() );
      }
   }

   /**
    * Maintains an item xref of items specified in an item nda.
    */
   private static class ItemCrossReferenceBackendListener
      implements BackendListener
   {
      /**
       * The same object the backend saves as store metadata in postcompile.
       */
      private final ItemCrossReference itemXRef;

      private ItemCrossReferenceBackendListener( final ItemCrossReference itemXRef )
      {
         this.itemXRef = itemXRef;
      }

      /**
       * Each reference must hold its target in its local ITEM attribute; a missing target throws
       * IllegalStateException, which writeContent's catch records as an error. A null array leaves
       * the cross reference untouched.
       */
      private void addItemReferences( final ContentNode[] iRefs, final ContentNode node )
      {
         if( iRefs != null ){
          final ContentNode[] targets = new ContentNode[iRefs.length];
            for( int i = 0, limit = targets.length; i < limit; i++ ){
              targets[i] = (ContentNode) iRefs[i].getLocalAttribute( AttributeKey.ITEM );
              if( null == targets[i] ){
                throw new IllegalStateException( "Referenced content is null" );
              }
            }
            this.itemXRef.set( node.getKey(), targets );
         }
      }

      public void childAdded( final ContentNode parent, final ContentNode child )
      {
      }

      /**
       * On each written item, references listed on the item itself are combined with those on
       * every button action of every component on the item's page; ArrayUtils.addAll accepts null
       * arrays, so a missing list on either side adds nothing.
       */
      public void nodeWritten( final ContentNode node )
      {
        if( null == node ){
          throw new IllegalArgumentException( "Null: node." );
        }
        if( null == node.getKey() ){
          throw new IllegalArgumentException( "No key: node." );
        }

         if( NodeType.ITEM.equals( node.getContentType() ) ){
            ContentNode[] iRefs = (ContentNode[])node.getLocalAttribute( AttributeKey.ITEM_REFERENCES );
            final ContentNode itemPage = (ContentNode)node.getLocalAttribute( AttributeKey.PAGE );
            if( itemPage != null ){
               final ContentNode[] pageComponents = (ContentNode[])itemPage.getLocalAttribute( AttributeKey.PAGE_COMPONENTS );
               if( pageComponents != null ){
                  for( final ContentNode component : pageComponents ){
                     final ContentNode[] buttonActions = (ContentNode[])component.getLocalAttribute( AttributeKey.BUTTON_ACTIONS );
                     if( buttonActions != null ){
                        for( final ContentNode action : buttonActions ){
                           iRefs = (ContentNode[])ArrayUtils.addAll( iRefs, (ContentNode[])action.getLocalAttribute( AttributeKey.ITEM_REFERENCES ) );
                        }
                     }
                  }
               }
            }
            // A set replaces the item's entry, so all the references are gathered first and set once.
            addItemReferences( iRefs, node );
         }
      }
   }

   /**
    * The phases of compile.
    */
   private enum Phase
   {
      /**
       * Declaration order differs from run order; compile sets PRECOMPILE, COMPILE, then
       * POSTCOMPILE, and only equality is tested.
       */
      COMPILE,
      POSTCOMPILE,
      PRECOMPILE
   }

   /**
    * Maintains a NDA for child preconditions.
    */
   private static final class PreconditionBackendListener
      implements BackendListener
   {
       /**
        * The child node types whose preconditions are collected by their parent.
        */
      private static final Collection<NodeType> NODE_TYPES = Arrays.asList( new NodeType[] { NodeType.ITEM, NodeType.SECTION } );

      private final Backend backend;
      private final ExamStore store;

      private PreconditionBackendListener( final BackendImpl backend, final ExamStore store )
      {
        this.backend = backend;
        this.store = store;
      }

      /**
       * When an item or section becomes a child, its precondition, read from the store for
       * reference children, is put in the parent's CHILD_PRECONDITIONS map under the child's
       * content key. The map is created and set on the parent the first time. If the store read
       * fails the error is recorded and the reference node is inspected instead.
       */
      public void childAdded( final ContentNode parent, final ContentNode child )
      {
        Validator.notNull( "parent", parent );
        Validator.notNull( "child", child );
        if( NODE_TYPES.contains( child.getContentType() ) ){
          ContentNode resolvedChild = child;
          try{
            if( NodeType.REFERENCE.equals( resolvedChild.getType() ) ){
              // Resolve the node in the store.
              resolvedChild = store.readContent( child.getContentKey(), false, false );
            }
          }
          catch( final ExamStoreException ex ){
            backend.error( ex );
          }
          final ContentNode precondition =
             (ContentNode) resolvedChild.getAttribute( AttributeKey.PRECONDITION );
          if( precondition != null ){
             @SuppressWarnings( "unchecked" )
            Map<ContentKey, ContentNode> preconditionMap =
               (Map<ContentKey, ContentNode>) parent.getAttribute( AttributeKey.CHILD_PRECONDITIONS );
            if( preconditionMap == null ){
              preconditionMap = new StreamableMap<ContentKey, ContentNode>();
              backend.setNodeAttribute( parent, AttributeKey.CHILD_PRECONDITIONS, preconditionMap );
            }
            // Keyed by content key, so adding the same child again replaces its entry.
            preconditionMap.put( child.getContentKey(), precondition );
          }
        }
      }

      /**
       * Only checks arguments; preconditions are gathered in childAdded.
       */
      public void nodeWritten( final ContentNode node )
      {
        Validator.notNull( "node", node );
        Validator.notNull( "node.key", node.getKey() );
      }
   }

   /**
    * Provides caching and resolution of previously unresolved references
    * once a reference node is parsed, resolved, and written to the store.
    */
   private static final class ReferenceBackendListener
      implements BackendListener
   {
      /**
       * Content names already handled; each name triggers resolution once for the life of this
       * listener, which also keeps the recursion through writeContent from repeating a name.
       */
      private final Collection<String> alreadyWritten = new HashSet<String>( 10000 );
      private final BackendImpl backend;
      private final ForwardReferenceManager referenceManager;

      private ReferenceBackendListener( final BackendImpl backend,
         final ForwardReferenceManager referenceManager )
      {
         this.backend = backend;
         this.referenceManager = referenceManager;
      }

      public void childAdded( final ContentNode parent, final ContentNode child )
      {
      }

      /**
       * Returns early when nothing is pending, for unnamed nodes and for names seen before;
       * otherwise it resolves the references the manager holds under this node's name.
       */
      public void nodeWritten( final ContentNode node )
      {
        Validator.notNull( "node", node );
        if( !referenceManager.hasUnresolvedReferences() ){
          return;
        }

        final String contentName = node.getContentName();
        if( contentName == null ){
          return;
        }
        if( !alreadyWritten.add( contentName ) ){
          return;
        }
        resolveReferences( referenceManager.getForwardReferences( contentName ) );
      }

      // WARNING: this method is recursive (writing content notifies this listener again)!
      private void resolveReferences( final Collection<ForwardReference> references )
      {
        // A name with no pending references needs no work.
        if( references == null || references.isEmpty() ){
          return;
        }

        // Sort the references by owner to find the first owner
        final List<ForwardReference> sortedReferences = new ArrayList<ForwardReference>( references );
        Collections.sort( sortedReferences, BY_OWNER_IDENT );
        try{
          // Loads the owner of the first reference in owner order; if that owner is not in the
          // store yet, all these references stay pending.
          ContentNode owner = backend.getReferenceOwner( sortedReferences.get( 0 ) );

          // return early if the owner is not in the store.
          if( owner == null ){
            return;
          }

          for( ForwardReference reference : references ){

            // we have moved on to the next
            if( !owner.getContentName().equalsIgnoreCase( reference.getOwnerIdent() ) ){

              // flush the previous owner before moving to the next one.
              backend.writeContent( owner, false, true );
              // The owner is switched whenever a reference's owner ident differs, compared
              // ignoring case, after the previous owner was written with notification; a null
              // owner ends the loop with the remaining references unresolved.
              owner = backend.getReferenceOwner( reference );
            }

            // can be null because could not read the content from the store.
            if( owner == null ){
              return;
            }

            try{
              // A target that still cannot be found is skipped silently; postcompile reports
              // anything left unresolved.
              backend.resolveForwardReference( reference, owner );
            }
            catch( final ReferenceNotFoundException ignored ){
            }
          }
          // The last owner is written without notification, so this write does not re-enter the
          // listeners.
          backend.writeContent( owner, false, false );
        }
        catch( final ExamStoreException ex ){
          // Store failures are recorded by message only.
          backend.error( ex.getMessage() );
        }
    }
   }

   /**
    * A task that removes the specified attributes and writes the target node
    * during post compile.
    */
   private static final class RemoveAttributeTask
      implements PostCompileTask
   {
      private final AttributeKey[] attributes;
      private final ContentKey contentKey;

      /**
       * Needs a key and at least one attribute; only the key is kept, so the task reads the node
       * as stored when it runs.
       */
      private RemoveAttributeTask( final ContentKey contentKey, final AttributeKey... attributes )
      {
        Validator.notNull( "contentKey", contentKey );
        Validator.notEmpty( "attributes", attributes );
        this.contentKey = contentKey;
        this.attributes = attributes;
      }

      public void perform( final BackendImpl backend, final ExamStore examstore )
      {
        Validator.notNull( "backend", backend );
        Validator.notNull( "examstore", examstore );
        try{
          // The attributes are removed from the node read from the store, which is then written
          // back without listener notification.
          final ContentNode item = examstore.readContent( contentKey, false, false );
          for( AttributeKey attribute : attributes ){
            item.removeAttribute( attribute );
          }
          backend.writeContent( item, false, false );
        }
        catch( final ExamStoreException ex ){
          backend.error( ex );
        }
      }
   }

   /**
    * Additional tasks that should be performed during post compile.
    */
   private interface PostCompileTask
   {
      /**
       * Perform the post compile task.
       * @param backend the compiler backend.
       * @param store the locally managed content store.
       */
      void perform( final BackendImpl backend, final ExamStore store );
   }

   /**
    * Stop flag shared by a compile; volatile, so a value set from another thread is visible to the
    * compiling thread.
    */
   public static class CompilerInterruption
   {
     private volatile boolean isInterrupted;
     /**
      * Text describing why the compile stopped; the circular reference check replaces it.
      */
     private String reason;


      public CompilerInterruption()
      {
         isInterrupted = false;
         reason = null;
      }

      public CompilerInterruption(boolean aInterrupted, String aReason)
      {
         isInterrupted = aInterrupted;
         reason = aReason;
      }

      public boolean isInterrupted()
       {
          return isInterrupted;
       }

       public void setInterrupted(boolean interrupted)
       {
          isInterrupted = interrupted;
       }

       public String getReason()
       {
          return reason;
       }

       public void setReason(String reason)
       {
          this.reason = reason;
       }

   }

   /**
     * Whether the compile has been interrupted.
     */
    public boolean isInterrupted() {
      // Polled by compile, precompile and postcompile between units of work.
      return this.compilerInterruption.isInterrupted();
    }

}
