/*
 * Reads and writes a compiler project stored as a sectioned exchange file, and keeps its options,
 * metadata, custom definition data, external repository searches and ordered source files in
 * memory for editing. openProject locks the project file and parses it into xFile. The read
 * methods then take each section out of xFile and turn its records into fields, collecting
 * ProjectFault entries instead of throwing on bad values. saveProject works the other way: it
 * removes the known sections from xFile, and the build methods put fresh ones back from the
 * fields, with paths made relative to the root directory. The file is then rewritten and locked
 * again. Setters mark dirtyFlag, most of them only when a value actually changes.
 */
package com.dorlera.exam.compiler;

import com.dorlera.core.project.DefaultProjectFault;
import com.dorlera.core.project.ProjectFault;
import com.dorlera.exam.compiler.project.AssessmentProject;
import com.dorlera.exam.compiler.project.BaseAssessmentProject;
import com.dorlera.util.FileUtil;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;
import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileRecord;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.MetadataRecord;
import vue.exam.core.content.MetadataType;
import vue.exam.core.content.RepositoryExamStore;
import vue.exam.core.resource.LanguageCode;
import vue.exam.core.util.UTFFileType;

/**
 * Adds file locking, exchange-file parsing and writing to the inherited project state:
 * projectFile, dirtyFlag, searches, repositoryPath, customDefinitionData and getRootDirectory are
 * inherited and are read or replaced here. addSource, addMetadata, editMetadata, removeMetadata,
 * setMetadata and the move methods are synchronized on the instance. The read methods instead lock
 * each list object while they refill it.
 */
final public class CompilerProjectExchangeFile extends BaseAssessmentProject
                                                    implements CompilerProject
{

    /**
     * Holds an exclusive lock on one project file between reads and writes, and owns at most one
     * open reader or writer on it. Opening a reader or writer releases the lock first.
     * closeAndLock closes that stream and takes the lock again, so each createReader or
     * createWriter call is paired with closeAndLock or close.
     */
    private final static class LockingReaderWriter
    {
        /**
         * The reader or writer handed out last; close closes it and then clears it, so it is never
         * closed twice.
         */
        private Closeable closable;
        /**
         * Modification time recorded when obtainLock ran on a writable file; zero means no
         * baseline, and isTouched then reports false.
         */
        private long lastModified;
        /**
         * Null whenever no lock is held, including when tryLock found the file locked elsewhere or
         * the file was not writable.
         */
        private FileLock lock;
        /**
         * May be null, in which case obtainLock is never called and the instance only serves
         * testLock.
         */
        private final File lockedFile;

        /**
         * Takes the lock at once when a file is given; a null file yields a helper with nothing
         * locked.
         */
        private LockingReaderWriter(File file) throws IOException
        {
            lockedFile = file;
            if (null != file)
                obtainLock();
        }

        public void close() throws IOException
        {
            // The stream is closed before the lock is dropped, so a writer's buffered text is
            // flushed to disk while the file is still guarded.
            if (null != closable)
            {
                closable.close();
                closable = null;
            }
            releaseLock();
        }

        /**
         * Used after a read or a write finishes: closing frees the stream, and re-locking records
         * a fresh lastModified, so a file this instance has just saved does not count as touched.
         */
        public void closeAndLock() throws IOException
        {
            close();
            obtainLock();
        }
        
        public BufferedReader createReader() throws IOException
        {
            // The lock is released before a second stream opens the same file.
            if (null != lock)
                close();

            FileReader fileReader = new FileReader(lockedFile.getPath());
            BufferedReader reader = new BufferedReader(fileReader);
            closable = reader;

            return reader;
        }

        public BufferedWriter createWriter() throws IOException
        {
            if (null != lock)
                close();

            // FileWriter truncates the file on opening, so the old content is gone from here until
            // the buffered writer is flushed by close.
            BufferedWriter writer = new BufferedWriter(new FileWriter(lockedFile.getCanonicalPath()));
            closable = writer;

            return writer;
        }
        
        @Override
        protected void finalize()
        {
            // Releases any lock still held when the helper is collected; any error at this point
            // is swallowed.
            try
            {
                super.finalize();
                releaseLock();
            } 
            catch (Throwable e) { /* Ignore */ }
        }

        /**
         * Reports whether the file's modification time has moved since the baseline was recorded.
         * Example: recorded at 1000, then written elsewhere at 2000, gives true. With no baseline,
         * lastModified is 0 and the answer is false.
         */
        public boolean isTouched()
        {
            return (lastModified > 0) && (lastModified != lockedFile.lastModified());
        }

        /**
         * Does nothing if a lock is already held or the file is not writable. tryLock covers the
         * whole file, from 0 to Long.MAX_VALUE, exclusively, and returns null instead of blocking
         * when someone else holds it. In that case the stream is closed and lock stays null. The
         * baseline time is recorded either way.
         */
        private void obtainLock() throws IOException
        {
            if (null == lock)
            {
                if (lockedFile.canWrite())
                {
                    // The RandomAccessFile stays open for as long as the lock lives; releaseLock
                    // closes it through lock.channel().
                    RandomAccessFile lockStream = new RandomAccessFile(lockedFile, "rw");
                    FileChannel lockChannel = lockStream.getChannel();
                    lock = lockChannel.tryLock(0, Long.MAX_VALUE, false);
                    if (null == lock)
                        lockStream.close();
                    lastModified = lockedFile.lastModified();
                }
            }
        }

        private void releaseLock() throws IOException
        {
            if (null != lock)
            {
                // Releasing the lock also closes its channel and the RandomAccessFile behind it.
                // Clearing lastModified stops isTouched until the next lock.
                lock.release();
                lock.channel().close();
                lock = null;
                lastModified = 0;
            }
        }

        /**
         * Throws IOException if fileToTest is locked by someone else, by briefly taking and
         * releasing an exclusive lock on it. The test is skipped for a null file and for the file
         * this helper already locks, compared by canonical path, because that lock is held here.
         * Opening with "rw" creates the file if it does not exist yet.
         */
        public void testLock(File fileToTest) throws IOException
        {
            if ( (null != fileToTest) && ( (null == lockedFile) 
                                          || !lockedFile.getCanonicalPath().equals(fileToTest.getCanonicalPath()) ) )
            {
                RandomAccessFile lockStream = new RandomAccessFile(fileToTest, "rw");
                FileLock testLock = lockStream.getChannel().tryLock();

                try
                {
                    if (null == testLock)
                    {
                        throw new IOException("The file "
                                             + fileToTest.getCanonicalPath()
                                             + " is currently locked by another process or application.");
                    }
                    
                    testLock.release();
                }
                finally
                {
                    // The finally block frees the handle on both the success path and the throwing
                    // path.
                    lockStream.close();
                }
            }
        }
    }
    
    /**
     * Record names of the Options section, matched without case on read. ZFA_VALIDATION_ENABLED is
     * stored under the name WebValidationEnabled.
     */
    private static enum OptionsFields 
    {
        APP_DIR("AppDir"),
        ARCHIVE_ENABLED("ArchiveEnabled"),
        DEBUG_OUTPUT_ENABLED("DebugOutputEnabled"),
        ENCRYPTER("Encrypter"),
        ERROR_LIMIT("ErrorLimit"),
        EXAM_DEBUG_ENABLED("ExamDebugEnabled"),
        ZFA_VALIDATION_ENABLED("WebValidationEnabled"),
        ACCESSIBILITY_VALIDATION_ENABLED("AccessibilityValidationEnabled"),
        MEDIA_DIR("MediaDir"),
        PUBLISHED_CLIENT_VERSION("PublishedClientVersion"),
        PUBLISHED_EXAM_NAME("PublishedExamName"),
        PUBLISHED_GUID("PublishedGUID"),
        PUBLISHED_LANGUAGE_CODE("PublishedLanguageCode"),
        PUBLISHED_TRANSLATED_TITLE("PublishedTranslatedTitle"),
        PUBLISHED_TYPE("PublishedType"),
        REPOSITORY_PATH("RepositoryPath"),
        REPOSITORY_TYPE("RepositoryType"),
        RESOURCE_CONTAINER("ResourceContainer"),
        SCORING_INFORMATION_FILE("ScoringInformationFile");
    
        /**
         * Maps a record name to its constant ignoring case, for example errorlimit to ERROR_LIMIT,
         * and returns null for a name no constant carries. verifyOptionsFields reports such names
         * as unrecognized.
         */
        public static OptionsFields memberFromField(String field)
        {
            Validator.notNull("field", field);

            OptionsFields[] elements = values();

            for (OptionsFields element : elements)
            {
                if (field.equalsIgnoreCase(element.fieldName))
                    return element;
            }

            return null;
        }

        private final String fieldName;

        private OptionsFields(String fieldName)
        {
            this.fieldName = fieldName;
        }

        /**
         * Gives the stored record name, which the build and read methods use as the record key.
         */
        @Override
        public String toString()
        {
            return fieldName;
        }
    }
    /**
     * Column names of the Search section. buildSearchSection writes them in the order type, value,
     * required. readSearch looks type and value up by name, so the column order in a file does not
     * matter.
     */
    private static enum SearchFields 
    {
        REQUIRED("required"),
        TYPE("type"),
        VALUE("value");

        private final String fieldName;

        private SearchFields(String fieldName)
        {
            this.fieldName = fieldName;
        }

        @Override
        public String toString()
        {
            return fieldName;
        }
    }

    /**
     * Column names of the SourceFiles section. On read, name is mandatory, while language is
     * optional and defaults to QTI.
     */
    private static enum SourceFilesFields 
    {
        LANGUAGE("language"),
        NAME("name");
        
        private final String fieldName;
        private SourceFilesFields(String fieldName)
        {
            this.fieldName = fieldName;
        }
        @Override
        public String toString()
        {
            return fieldName;
        }
    }

    /**
     * The last argument is the count name that the build methods pass to ExchangeFileSection;
     * Options and SubstitutionTokens have none.
     */
    private final static SectionDescriptor OPTIONS = new SectionDescriptor("Options", false, false, null);
    private final static SectionDescriptor METADATA = new SectionDescriptor("Metadata", false, false, "nRecords");
    private final static SectionDescriptor SEARCH = new SectionDescriptor("Search", false, true, "nRecords");
    private final static SectionDescriptor SOURCE_FILES = new SectionDescriptor("SourceFiles", false, true, "nFiles");
    private final static SectionDescriptor SUBSTITUTION_TOKENS 
                                               = new SectionDescriptor("SubstitutionTokens", false, false, null);

    /**
     * Language given to sources added through addSource, and the fallback when a file omits the
     * language column or misstates its value.
     */
    private final static String QTI_SOURCE_FILE_TYPE = "QTI";
    /**
     * Every section this format knows. The array is handed to ExchangeFile at construction, and
     * saveProject removes each of these sections from xFile before it rebuilds.
     */
    private final static SectionDescriptor[] SECTION_DESCRIPTORS = { OPTIONS, METADATA, CUSTOM_DEFINITION_DATA_MAP,
                                                                            SEARCH, SOURCE_FILES, SUBSTITUTION_TOKENS };
    /**
     * Given to ExchangeFile as the file's signature name and version.
     */
    private final static String SIGNATURE = "comp-projectfile";
    private final static int SIGNATURE_VERSION = 1;
    /**
     * Search types that buildSearches accepts, compared case-sensitively; Exam is the only entry.
     */
    private final static Collection<String> SUPPORTED_OBJECT_TYPES = new ArrayList<>();

    static
    {
        SUPPORTED_OBJECT_TYPES.add("Exam");
    }


    /**
     * Path options below are kept absolute in memory and written relative to getRootDirectory by
     * buildOptionsSection.
     */
    private File applicationDirectory;
    private boolean archiveEnabled;
    private boolean debugLoggingEnabled;
    private int errorLimit;
    private boolean zFAValidationEnabled;
    private LockingReaderWriter lockingReaderWriter;
    private File mediaDirectory;
    /**
     * Custom metadata in display order; addMetadata and editMetadata refuse a record equal to
     * another entry.
     */
    private final List<MetadataRecord> metadata = new LinkedList<MetadataRecord>();
    /**
     * Set by the no-argument constructor, by openProject as soon as it starts reading, and by
     * saveProject. openProject refuses to read while it is true, and close clears it.
     */
    private boolean openFlag;
    private String publishedClientVersion;
    private String publishedExamName;
    private UUID publishedGUID;
    /**
     * Defaults that stay in effect when no file has been read or when the Options section lacks
     * the record.
     */
    private LanguageCode publishedLanguageCode = LanguageCode.ENGLISH_US;
    private String publishedTranslatedTitle;
    private String publishedType = "Exam";
    private RepositoryType repositoryType = RepositoryType.CENTER;
    private File resourceContainerPath;
    private File scoringInformationFile;
    /**
     * Sources in compile order. The move methods reorder this list, and buildSourceSection numbers
     * the saved records in the same order.
     */
    private final List<CompilerSource> sources = new ArrayList<CompilerSource>();
    /**
     * Parsed form of the project file, used in both directions. read fills it and the read methods
     * take sections from it; saveProject empties and refills it before write.
     */
    private ExchangeFile xFile;
    private boolean accessibilityValidationEnabled;


    /**
     * Constructs an instance of the CompilerProjectExchangeFile class without
     * an initial project file.
     */
    public CompilerProjectExchangeFile()
    {
        // Sets up an empty exchange file with the compiler signature at version 1.
        this.xFile = new ExchangeFile("Compiler Project File", SIGNATURE, SECTION_DESCRIPTORS);
        
        this.xFile.getSignature().setVersion(SIGNATURE_VERSION);
        // Marked open at once; nothing is read for a project created this way.
        this.openFlag = true;
        this.applicationDirectory = null;
        this.archiveEnabled = false;
        this.debugLoggingEnabled = false;
        this.zFAValidationEnabled = false;
        this.accessibilityValidationEnabled = true;
        this.errorLimit = 0;
        this.mediaDirectory = null;
        this.publishedClientVersion = null;
        this.publishedExamName = null;
        this.publishedTranslatedTitle = null;
        this.resourceContainerPath = null;
        this.scoringInformationFile = null;
    }

    /**
     * Constructs an instance of the CompilerProjectExchangeFile class using the specified
     * project file.
     *
     * @param   file    The project file to manage.
     *
     * @throws  IllegalArgumentException    if (file == null)
     */
    public CompilerProjectExchangeFile(File file)
    {
        if (file == null)
            throw new IllegalArgumentException("Null: file");

        this.xFile = new ExchangeFile("Compiler Project File", SIGNATURE, SECTION_DESCRIPTORS);
        this.xFile.getSignature().setVersion(SIGNATURE_VERSION);

        // Starts closed. The file is neither read nor locked here; openProject does both.
        this.openFlag = false;
        this.projectFile = file;
        this.applicationDirectory = null;
        this.archiveEnabled = false;
        this.debugLoggingEnabled = false;
        this.zFAValidationEnabled = false; 
        this.errorLimit = 0;
        this.mediaDirectory = null;
        this.publishedClientVersion = null;
        this.publishedExamName = null;
        this.publishedTranslatedTitle = null;
        this.resourceContainerPath = null;
        this.scoringInformationFile = null;
    }


    /**
     * Adds an Exam search for an existing file, stored by absolute path. A search equal to one
     * already present, as CompilerSearch.equals decides, is refused with IllegalArgumentException.
     */
    @Override
    synchronized public void addExternalRepository(File file)
    {
        if (file == null)
            throw new IllegalArgumentException("Null: file");

        if (!file.exists())
            throw new IllegalArgumentException("Does Not Exist: file");

        this.dirtyFlag = true;

        CompilerSearch search = new CompilerSearch("Exam", file.getAbsoluteFile());

        if (this.searches.contains(search))
            throw new IllegalArgumentException("Duplicate Entry: " + file);
        else
            this.searches.add(search);
    }

    @Override
    synchronized public void addMetadata(String key, String value)
    {
        if (key == null)
            throw new IllegalArgumentException("Null: key");

        if (value == null)
            throw new IllegalArgumentException("Null: value");

        this.dirtyFlag = true;

        // Entries added here are always of the CUSTOM type, the same type readMetadata creates.
        MetadataRecord dataRecord = new MetadataRecord(key, MetadataType.CUSTOM, value);
        if (this.metadata.contains(dataRecord))
            throw new IllegalArgumentException("Duplicate metadata entry");
        else
            this.metadata.add(dataRecord);
    }
    
    /**
     * Appends an existing file as a QTI source, stored by absolute path and tagged with the text
     * encoding found from its leading bytes. A source equal to one already present is refused.
     */
    @Override
    synchronized public void addSource(File file) throws IOException
    {
        if (file == null)
            throw new IllegalArgumentException("Null: file");

        if (!file.exists())
            throw new IllegalArgumentException("Does Not Exist: file");

        this.dirtyFlag = true;

        // The pushback buffer lets up to four bytes be unread while UTFFileType.fromStream probes
        // the start of the file. Only the detected type is kept, so the stream is closed right
        // after.
        PushbackInputStream stream = new PushbackInputStream(new FileInputStream(file), 4);
        UTFFileType type = UTFFileType.fromStream(stream);
        stream.close();
        CompilerSource compilerSource = new CompilerSource(file.getAbsoluteFile(), type.getShortName(), 
                                                        QTI_SOURCE_FILE_TYPE);

        if (this.sources.contains(compilerSource))
            throw new IllegalArgumentException("Duplicate source file");
        else
            this.sources.add(compilerSource);    
    }

    /**
     * Copies the file into a new timestamped folder under the root directory, but only when
     * archiving is on and the file exists; otherwise nothing happens. The copy keeps the source's
     * modification time. The folder is deleted again if it is still empty after the copy.
     */
    @Override
    public void archive(File file) throws IOException
    {
        if (file == null)
            throw new IllegalArgumentException("Null: file");

        if (isArchiveEnabled() && file.exists())
        {
            File archiveDir = makeArchiveDir();
            File tempFile = new File(archiveDir, file.getName());
            FileUtil.copy(file, tempFile);
            tempFile.setLastModified(file.lastModified());

            if (archiveDir.listFiles().length == 0)
                archiveDir.delete();
        }
    }

    /**
     * Writes one record per custom definition entry, named by its bank with its repository as the
     * single field. readCustomDefinitionDataMap reads the same pair back as the record name and
     * field 0.
     */
    private void buildCustomDataSection() throws ExchangeFileException
    {
        ExchangeFileSection section = new ExchangeFileSection(this.xFile, CUSTOM_DEFINITION_DATA_MAP.getName(),
                                                            CUSTOM_DEFINITION_DATA_MAP.getCountName(),
                                                            null);

        for (CustomDefinitionData data : getCustomDefinitionData())
            section.appendRecord(data.getBank(), data.getRepository());

        this.xFile.putSection(section);
    }

    /**
     * Writes one record per metadata entry, keyed by its name. readMetadata turns each record back
     * into a custom record from the name and field 0.
     */
    private void buildMetadataSection() throws ExchangeFileException
    {
        ExchangeFileSection section = new ExchangeFileSection(this.xFile, METADATA.getName(),
                                                                                    METADATA.getCountName(), null);

        for (MetadataRecord record : getMetadata())
        {
            section.appendRecord(record.getName(), record.getSubtype());
        }


        this.xFile.putSection(section);
    }

    /**
     * Writes every option as a named record with one value. buildRecord drops null or empty
     * values, and the path options are appended only when set. Unset options are therefore absent
     * from the file and take their read defaults when it is opened again.
     */
    private void buildOptionsSection() throws ExchangeFileException
    {
        ExchangeFileSection section = new ExchangeFileSection(this.xFile, OPTIONS.getName(), null, null);

        // All fields that are not specially formatted use method
        buildRecord(section, Boolean.toString(this.archiveEnabled), OptionsFields.ARCHIVE_ENABLED.toString());
        buildRecord(section, Boolean.toString(this.debugLoggingEnabled), OptionsFields.DEBUG_OUTPUT_ENABLED.toString());
        buildRecord(section, Boolean.toString(this.zFAValidationEnabled), OptionsFields.ZFA_VALIDATION_ENABLED.toString());
        // A fixed Encrypter value is written on every save. No field holds it and readOptions does
        // not read it back, though verifyOptionsFields accepts its name.
        buildRecord(section, "DES/ECB/PKCS5Padding", OptionsFields.ENCRYPTER.toString());
        buildRecord(section, Integer.toString(this.errorLimit), OptionsFields.ERROR_LIMIT.toString());

        // A null GUID writes no record, so a cleared GUID reads back as null. The upper-cased text
        // is still accepted by UUID.fromString on read.
        if (this.publishedGUID != null)
        {
            buildRecord(section, this.publishedGUID.toString().toUpperCase(),
                    OptionsFields.PUBLISHED_GUID.toString());
        }

        buildRecord(section, this.publishedClientVersion, OptionsFields.PUBLISHED_CLIENT_VERSION.toString());
        buildRecord(section, this.publishedExamName, OptionsFields.PUBLISHED_EXAM_NAME.toString());
        buildRecord(section, this.publishedTranslatedTitle, OptionsFields.PUBLISHED_TRANSLATED_TITLE.toString());
        buildRecord(section, this.publishedType, OptionsFields.PUBLISHED_TYPE.toString());
        buildRecord(section, Boolean.toString(accessibilityValidationEnabled), OptionsFields.ACCESSIBILITY_VALIDATION_ENABLED.toString());

        // Repository path also uses specialized conversion
        buildRecord(section, StringUtil.replaceString(createRelativePathFromFile(getRootDirectory(), 
                    this.repositoryPath), "\\", "\\\\"), OptionsFields.REPOSITORY_PATH.toString());

        buildRecord(section, this.repositoryType.getID(), OptionsFields.REPOSITORY_TYPE.toString());

        // Each path is made relative to the root, and every backslash in it is doubled in the
        // stored text. Example: with root C:\proj, the directory C:\proj\a\b becomes a\b, and the
        // record holds a\\b.
        if (this.applicationDirectory != null)
        {
            section.appendRecord(OptionsFields.APP_DIR.toString(),
                    StringUtil.replaceString(createRelativePathFromFile(getRootDirectory(),
                        this.applicationDirectory), "\\", "\\\\"));
        }

        if (this.mediaDirectory != null)
        {
            section.appendRecord(OptionsFields.MEDIA_DIR.toString(),
                    StringUtil.replaceString(createRelativePathFromFile(getRootDirectory(),
                        this.mediaDirectory), "\\", "\\\\"));
        }

        if (this.publishedLanguageCode != null)
        {
            buildRecord(section, this.publishedLanguageCode.getID(),
                    OptionsFields.PUBLISHED_LANGUAGE_CODE.toString());
        }

        if (this.resourceContainerPath != null)
        {
            section.appendRecord(OptionsFields.RESOURCE_CONTAINER.toString(), 
                    StringUtil.replaceString(createRelativePathFromFile(getRootDirectory(),
                        this.resourceContainerPath), "\\", "\\\\"));
        }

        if (this.scoringInformationFile != null)
        {
            section.appendRecord(OptionsFields.SCORING_INFORMATION_FILE.toString(),
                    StringUtil.replaceString(createRelativePathFromFile(getRootDirectory(),
                        this.scoringInformationFile), "\\", "\\\\"));
        }

        this.xFile.putSection(section);
    }

    /**
     * Appends the record only when value is neither null nor empty; for example, a
     * publishedExamName of "" leaves no record. The parameter order is value then name, the
     * reverse of appendRecord.
     */
    private static void buildRecord(ExchangeFileSection section, String value, String name) 
            throws ExchangeFileException
    {
        if(value != null && value.length() != 0)
            section.appendRecord(name, value);
    }

    /**
     * Writes each search as a record keyed 1, 2, 3 and so on, in list order, with its type, its
     * path relative to the root, and required set to true. readSearch ignores both the record
     * names and the required column.
     */
    private void buildSearchSection() throws ExchangeFileException
    {
        ExchangeFileSection section = new ExchangeFileSection(this.xFile, SEARCH.getName(),
                                                                            SEARCH.getCountName(),
                                                                            new String[] {
                                                                                                SearchFields.TYPE.toString(),
                                                                                                SearchFields.VALUE.toString(),
                                                                                                SearchFields.REQUIRED.toString()
                                                                                            } );

        int counter = 1;

        for (CompilerSearch record : getSearches())
        {
            // The array is sized from the three declared columns, so indexes 0 to 2 follow the
            // order type, value, required given above.
            String[] fields = new String[section.getFieldCount()];
            fields[0] = record.getType();
            fields[1] = createRelativePathFromFile(getRootDirectory(), record.getValue());
            fields[2] = "true";

            section.appendRecord(Integer.toString(counter++), fields);
        }

        this.xFile.putSection(section);
    }

    /**
     * Turns Search records into searches. Only types in SUPPORTED_OBJECT_TYPES are kept, matched
     * exactly. Any other type, an empty path, or a path that does not resolve to an existing
     * regular file adds a fault and skips that record, and the remaining records are still read.
     */
    private void buildSearches(Iterator<ExchangeFileRecord> recordIterator, int typeIndex, int valueIndex,
                                                                            Collection<ProjectFault> faults)
    {
        while (recordIterator.hasNext())
        {
            ExchangeFileRecord record = recordIterator.next();
            String type = record.getField(typeIndex);

            if (SUPPORTED_OBJECT_TYPES.contains(type))
            {
                String value = record.getField(valueIndex);

                if (StringUtil.isEmpty(type) || StringUtil.isEmpty(value))
                    faults.add(new DefaultProjectFault(false, "A record in the search section is empty."));
                else
                {
                    // A relative path resolves against the root directory; an absolute path is
                    // used as written.
                    File externalRepositoryFile = createFileFromRelativePath(getRootDirectory(), value);

                    if (!externalRepositoryFile.exists() || !externalRepositoryFile.isFile())
                    {
                        faults.add(new DefaultProjectFault(false,
                                                        "The record named '"
                                                        + externalRepositoryFile.getName()
                                                        + "' in the search section is invalid."));
                    }
                    else
                        this.searches.add(new CompilerSearch(type, externalRepositoryFile));
                }
            }
            else
            {
                faults.add(new DefaultProjectFault(false,
                                                    "A record in the search section contains the following "
                                                    + "unsupported type: " + type + "."));
            }
        }
    }

    /**
     * Turns SourceFiles records into sources, in file order. Each record must name an existing
     * regular file. Its encoding is probed from the file itself, and its language comes from the
     * optional language column.
     */
    private void buildSourceFiles(Iterator<ExchangeFileRecord> recordIterator, int nameIndex, int languageIndex,
            Collection<ProjectFault> faults)
    {
        while (recordIterator.hasNext())
        {
            ExchangeFileRecord record = recordIterator.next();
            String name = record.getField(nameIndex);

            // A missing language column, index below zero, means QTI for every record. A present
            // column must say QTI or XQTI in any case, and the value is kept as written, so xqti
            // stays xqti. Anything else is replaced by QTI with a fault, and the record is still
            // loaded.
            String language=null;
            if(languageIndex<0)
            	language = QTI_SOURCE_FILE_TYPE;
            else
            {
            	language = record.getField(languageIndex);
            	if(!QTI_SOURCE_FILE_TYPE.equalsIgnoreCase(language)
            		&& !"XQTI".equalsIgnoreCase(language))
            	{
            		language = QTI_SOURCE_FILE_TYPE;
            		faults.add(new DefaultProjectFault(false,
            			"The source language for the source file '" + record.getName()
            			+ "' does not have a valid language specified."));
            	}
            }

            // A record with an empty name adds a fault and is skipped.
            if (StringUtil.isEmpty(name))
            {
                faults.add(new DefaultProjectFault(false, "A source file entry was invalid."));
            }
            else
            {
                try
                {
                    File sourceFile = createFileFromRelativePath(getRootDirectory(), name);

                    if (!sourceFile.exists() || !sourceFile.isFile())
                    {
                        faults.add(new DefaultProjectFault(false,
                                                "The source file '" + sourceFile.getName()
                                                        + "' cannot be found or is not a valid file."));
                    }
                    else
                    {
                        UTFFileType type = null;
                        if(sourceFile.exists())
                        {
                            PushbackInputStream stream = new PushbackInputStream(new FileInputStream(sourceFile), 4);
                            type = UTFFileType.fromStream(stream);
                            stream.close();
                        }
                        else
                            type = UTFFileType.UTF8;
                        this.sources.add(new CompilerSource(sourceFile, type.getShortName(), language));
                    }
                }
                catch (FileNotFoundException ignore)
                {
                    // Reached when the file cannot be opened between the existence check and the
                    // encoding probe; the record is skipped with a fault.
                    faults.add(new DefaultProjectFault(false,
                                                        "The source file '" + record.getName()
                                                        + "' cannot be found."));
                }
                catch (IOException ignore)
                {
                    // Any other read error while probing the encoding. This catch must follow the
                    // FileNotFoundException one because that exception is its subclass.
                    faults.add(new DefaultProjectFault(false,
                                                        "The source file '" + record.getName()
                                                        + "' could not be read."));
                }
            }
        }
    }

    /**
     * Writes the sources in list order as records keyed 1, 2, 3 and so on, so a save after
     * moveSourceUp or moveSourceDown keeps the new order. The detected encoding is not written;
     * buildSourceFiles probes it again on the next open.
     */
    private void buildSourceSection() throws ExchangeFileException
    {
        ExchangeFileSection section = new ExchangeFileSection(this.xFile, SOURCE_FILES.getName(),
                SOURCE_FILES.getCountName(),
                new String[] { SourceFilesFields.NAME.toString(), SourceFilesFields.LANGUAGE.toString() });
        // The name and language columns are written. Paths are relative to the project root.
        int counter = 1;

        for (CompilerSource record : getSourceFiles())
        {
            String[] fields = new String[section.getFieldCount()];
            fields[0] = createRelativePathFromFile(getRootDirectory(), record.getFile());
            fields[1] = record.getLanguage();
            section.appendRecord(Integer.toString(counter++), fields);
        }

        this.xFile.putSection(section);
    }

    /**
     * Marks the project closed and not dirty without saving anything, then releases the lock and
     * any open stream. A failure to release is rethrown as IllegalStateException.
     */
    public void close()
    {
        this.openFlag = false;
        this.dirtyFlag = false;
        if(null != lockingReaderWriter)
        {
            try
            {
                lockingReaderWriter.close();
                lockingReaderWriter = null;
            }
            catch (IOException ignored)
            {
                throw new IllegalStateException("Unable to release project file lock");
            }
        }
        
    }

    @Override
    public boolean containsExternalRepository(File file)
    {
        // Matches by building an Exam search for the absolute file and relying on
        // CompilerSearch.equals.
        return this.searches.contains(new CompilerSearch("Exam",
                                                            file.getAbsoluteFile()));
    }

    @Override
    public boolean containsMetadata(String key)
    {
        // Probes with a custom record that holds an empty value; whether it matches is decided by
        // MetadataRecord.equals.
        return this.metadata.contains(new MetadataRecord(key, MetadataType.CUSTOM, ""));
    }

    @Override
    public boolean containsSource(File file)
    {
        // Probes with the file as given and with empty encoding and language; stored sources hold
        // absolute files.
        return this.sources.contains(new CompilerSource(file, "", ""));
    }

    /**
     * Resolves a path read from the project file. The base must exist and the path must be neither
     * null nor empty. An absolute path is returned as its absolute file; anything else is joined
     * to the base. Example: base C:\proj and media give C:\proj\media, while D:\repo stays
     * D:\repo.
     */
    private static File createFileFromRelativePath(File baseDirectory, String relativePath)
    {
        Validator.notNull("baseDirectory", baseDirectory);
        if (!baseDirectory.exists())
            throw new IllegalArgumentException("Does Not Exist: baseFile");

        Validator.notNull("relativePath", relativePath);
        Validator.notEmpty("relativePath", relativePath);

        // Is the relative path actually absolute?
        File relativeFile = new File(relativePath);
        if (relativeFile.isAbsolute())
            return relativeFile.getAbsoluteFile();

        return new File(baseDirectory, relativePath).getAbsoluteFile();
    }

    /**
     * Builds a relative path by deleting the base's absolute path text and its separator from the
     * file's absolute path; a relative file is taken as under the base. Example: base C:\proj and
     * file C:\proj\src\a.xml give src\a.xml, which createFileFromRelativePath reads back under the
     * base. A file outside the base keeps its full absolute path. A file equal to the base comes
     * back as its absolute path.
     */
    private static String createRelativePathFromFile(File baseDirectory, File relativeFile)
    {
        Validator.notNull("baseDirectory", baseDirectory);
        if (!baseDirectory.exists())
            throw new IllegalArgumentException("Does Not Exist: " + baseDirectory.getAbsolutePath());
        if (baseDirectory.isFile())
            throw new IllegalArgumentException("Not A Directory: baseDirectory");

        Validator.notNull("relativeFile", relativeFile);

        // The trailing separator is part of the text that gets removed, so a sibling such as
        // C:\proj2\x does not match the base C:\proj.
        String directoryString = baseDirectory.getAbsolutePath() + File.separator;
        String relativeString = (relativeFile.isAbsolute() ? relativeFile
                                 : new File(baseDirectory, relativeFile.getPath())).getAbsolutePath();

        if (baseDirectory.equals(relativeFile))
            return relativeFile.getAbsolutePath();
        else
            return StringUtil.replaceString(relativeString, directoryString, "");
    }

    /**
     * Replaces the entry at row after checking the new record only against the other entries, so
     * an entry can be saved again under its own key. Example: with entries [x, y], editing row 0
     * checks against [y] alone. A row at or past the end fails with IndexOutOfBoundsException from
     * the list copy.
     */
    @Override
    synchronized public void editMetadata(String key, String value, int row)
    {
        if (key == null)
            throw new IllegalArgumentException("Null: key");

        if (value == null)
            throw new IllegalArgumentException("Null:value");

        if (row < 0)
            throw new IllegalArgumentException("Less Than Zero: row");

        this.dirtyFlag = true;

        List<MetadataRecord> metaDataTemp = new LinkedList<MetadataRecord>(this.metadata);
        metaDataTemp.remove(row);

        MetadataRecord dataRecord = new MetadataRecord(key, MetadataType.CUSTOM, value);

        if (!metaDataTemp.contains(dataRecord))
            this.metadata.set(row, dataRecord);
        else
            throw new IllegalArgumentException("Duplicate Entry: " + key);
    }

    /**
     * Opens the exam store on the repository file with the search strategies and maps each
     * assessment name to its accommodation names. The store is closed in finally, and close errors
     * are ignored. An ExamStoreException becomes IllegalStateException, so callers get either the
     * full map or no map at all.
     */
    @Override
    public Map<String, List<String>> getAccommodations()
    {
        Collection<String> assessmentNames = getAssessmentNames();
        Map<String, List<String>> result = new HashMap<>(assessmentNames.size());

        ExamStore store = null;

        try
        {          
            store = RepositoryExamStore.open(getRepositoryFile(), false, getSearchStrategies());
            for (String assessmentName : assessmentNames)
                result.put(assessmentName, Arrays.asList(store.getAccommodationNames(assessmentName)));
        }
        catch (ExamStoreException ex)
        {         
           throw new IllegalStateException("Unable to access exam store", ex);
        }
        finally
        {
            if (store != null)
            {
                try
                {
                    store.close();
                }
                catch (Exception ignored)
                {}
            }
        }

        return result;
    }

    @Override
    public File getApplicationDirectory()
    {
        return this.applicationDirectory;
    }

    @Override
    public int getErrorLimit()
    {
        return this.errorLimit;
    }

    /**
     * Looks up a column index by name and returns a negative value when the column is missing.
     * With warningEnabled set, a missing column also adds a fault; readSourceFiles turns warnings
     * off for the optional language column.
     */
    private static int getFieldIndex(ExchangeFileSection section, String field, boolean warningEnabled,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("section", section);
        Validator.notNull("field", field);
        Validator.notNull("faults", faults);

        int fieldIndex = section.getFieldIndex(field);

        if (warningEnabled && fieldIndex < 0)
        {
            faults.add(new DefaultProjectFault(false,
                    "The " + field + " field in the [" + section.getName()
                            + "] section was not located or is missing."));
        }

        return fieldIndex;
    }

    @Override
    public File getMediaDirectory()
    {
        return this.mediaDirectory;
    }

    @Override
    public List<MetadataRecord> getMetadata()
    {
        // Read-only view of the live list, so later edits show through it and callers cannot
        // change it directly.
        return Collections.unmodifiableList(this.metadata);
    }

    @Override
    public File getProjectPath()
    {
        return this.projectFile;
    }

    @Override
    public String getPublishedClientVersion()
    {
        return this.publishedClientVersion;
    }

    @Override
    public String getPublishedExamName()
    {
        return this.publishedExamName;
    }

    @Override
    public UUID getPublishedGUID()
    {
        return this.publishedGUID;
    }

    @Override
    public LanguageCode getPublishedLanguageCode()
    {
        return this.publishedLanguageCode;
    }

    @Override
    public String getPublishedTranslatedTitle()
    {
        return this.publishedTranslatedTitle;
    }

    @Override
    public String getPublishedType()
    {
        return this.publishedType;
    }

    /**
     * Returns the first field of the named record, or null when there is no such record; every
     * Options reader starts from this.
     */
    private static String getRecordStringValue(ExchangeFileSection sectionFromXFile, String keyName)
    {
        ExchangeFileRecord record = sectionFromXFile.getRecord(keyName);
        return record != null ? record.getField(0) : null;
    }

    @Override
    public RepositoryType getRepositoryType()
    {
        return this.repositoryType;
    }

    @Override
    public File getResourceContainerPath()
    {
        return this.resourceContainerPath;
    }
    
    /**
     * Returns one schema: ZFA when web validation is on, otherwise ATHENA.
     */
    public List<QTICompiler.PossibleSchema> getSchemaValidations()
    {
        List<QTICompiler.PossibleSchema> list = new ArrayList<QTICompiler.PossibleSchema>();
        
        if (isWebValidationEnabled())
        {
            list.add(QTICompiler.PossibleSchema.ZFA);
        }else
            list.add(QTICompiler.PossibleSchema.ATHENA);
        
        return list; 
    }

    @Override
    public File getScoringInformationFile()
    {
        return this.scoringInformationFile;
    }

    /**
     * Fetches a section from the parsed file, or null when it is absent. A missing section adds a
     * fault only when required is set. A read error becomes a fault whose flag equals required.
     * Callers only need to test the result for null.
     */
    private ExchangeFileSection getSectionFromXFile(String section, boolean required,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("section", section);
        Validator.notNull("required", required);
        Validator.notNull("faults", faults);

        ExchangeFileSection exchangeFileSection;

        try
        {
            exchangeFileSection = this.xFile.getSection(section);

            if (exchangeFileSection == null && required)
            {
                faults.add(new DefaultProjectFault(true, "The required section '" + section
                                                        + "'  was not found."));
            }
        }
        catch (ExchangeFileException ex)
        {
            exchangeFileSection = null;
            faults.add(new DefaultProjectFault(required, ex.toString()));
        }

        return exchangeFileSection;
    }

    @Override
    public List<CompilerSource> getSourceFiles()
    {
        // Read-only view of the live source list, in compile order.
        return Collections.unmodifiableList(this.sources);
    }

    @Override
    public boolean isAccessibilityValidationEnabled()
    {
        return this.accessibilityValidationEnabled;
    }

    /**
     * Shared by the four path setters: returns the value to store and sets dirtyFlag only on a
     * real change. A null value clears a set path and marks dirty, while null over null changes
     * nothing. A path that does not exist throws IllegalArgumentException. An existing path is
     * stored absolute and marks dirty unless it equals the current one.
     */
    private File getUpdatedFileReference(File newValue, File oldValue)
    {
        if (newValue == null)
        {
            if (oldValue != null)
            {
                this.dirtyFlag = true;
                return null;
            }
        }
        else if (!newValue.exists())
        {
            throw new IllegalArgumentException("Does Not Exist: " + newValue);
        }
        else if (oldValue == null || !oldValue.equals(newValue.getAbsoluteFile()))
        {
            this.dirtyFlag = true;
            return newValue.getAbsoluteFile();
        }

        return oldValue;
    }

    @Override
    public boolean isArchiveEnabled()
    {
        return this.archiveEnabled;
    }

    @Override
    public boolean isDebugLoggingEnabled()
    {
        return this.debugLoggingEnabled;
    }

    @Override
    public boolean isWebValidationEnabled()
    {
        return this.zFAValidationEnabled;
    }

    public boolean isOpen()
    {
        return this.openFlag;
    }

    /**
     * True only while a lock helper exists and the project file's modification time differs from
     * when it was last locked, meaning something else wrote the file after this instance read or
     * saved it.
     */
    public boolean isTouched()
    {
        return ( (null != this.lockingReaderWriter) && this.lockingReaderWriter.isTouched() );
    }

    /**
     * Creates a folder under the root named Archive followed by the current local time in the
     * pattern yyyy-MM-dd HH.mm.ss. Two archives made within the same second share one folder. If
     * the folder cannot be created, IllegalStateException is thrown.
     */
    private File makeArchiveDir()
    {
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        File parent = getRootDirectory();
        File archiveDir = new File(parent, "Archive "
                + formatter.format(new Date(System.currentTimeMillis())));

        if (!archiveDir.exists() && !archiveDir.mkdirs())
            throw new IllegalStateException("Unable to make archive directory: " + archiveDir);

        return archiveDir;
    }

    /**
     * Swaps a source with the one after it. Rows outside the range 0 to size minus 1 throw. The
     * last row stays put and does not mark the project dirty.
     */
    @Override
    synchronized public void moveSourceDown(int row)
    {
        if (row < 0)
            throw new IndexOutOfBoundsException("Row: " + row);

        if (row >= this.sources.size())
            throw new IndexOutOfBoundsException("Row: " + row);

        if (row < this.sources.size() - 1)
        {
            moveSourceRow(row, 1);
            this.dirtyFlag = true;
        }
    }

    /**
     * Removes the entry, then reinserts it at row plus offset; the callers' bounds checks keep
     * that index valid. Example: [a, b, c, d] with row 2 and offset 1 becomes [a, b, d], then [a,
     * b, d, c].
     */
    private void moveSourceRow(int row, int offset)
    {
        CompilerSource current = this.sources.get(row);
        this.sources.remove(row);
        this.sources.add(row + offset, current);
    }

    /**
     * Mirror of moveSourceDown: row 0 is left alone and does not mark the project dirty.
     */
    @Override
    synchronized public void moveSourceUp(int row)
    {
        if (row < 0)
            throw new IndexOutOfBoundsException("Row: " + row);

        if (row >= this.sources.size())
            throw new IndexOutOfBoundsException("Row: " + row);

        if (row > 0)
        {
            moveSourceRow(row, -1);
            this.dirtyFlag = true;
        }
    }

    /**
     * Opens the compiler project.
     *
     * @return  A collection of {@link ProjectFault} objects containing information relating to fields
     *          whose values differ from those of the compiler project.  The collection will be empty if
     *          no issues were detected.
     */
    @Override
    public List<ProjectFault> openProject()
    {
        List<ProjectFault> faults = new ArrayList<ProjectFault>();

        // A second open is refused with a fault instead of reading again; close clears the flag.
        if (this.openFlag)
        {
            faults.add(new DefaultProjectFault(true, "The specified project is already open: "
                                                        + this.projectFile.getName()));
        }
        else
        {
            this.openFlag = true;
            
            try
            {
                // Any lock left from an earlier session is released before a new helper locks
                // projectFile again.
                if (lockingReaderWriter != null)
                    lockingReaderWriter.close();
                lockingReaderWriter = new LockingReaderWriter(this.projectFile);
                // createReader drops the new lock before reading. The whole file is parsed into
                // xFile before any section is examined.
                this.xFile.read(lockingReaderWriter.createReader());

                // Each reader refills only its own fields from xFile and appends problems to
                // faults instead of throwing, so one bad section does not stop the others from
                // loading.
                ExchangeFileSection optionsSection = readOptions(faults);
                ExchangeFileSection metadataSection = readMetadata(faults);
                ExchangeFileSection customDefinitionDataSection = readCustomDefinitionDataMap(faults);
                ExchangeFileSection searchSection = readSearch(faults);
                ExchangeFileSection sourceFilesSection = readSourceFiles(faults);

                // Duplicate record names are checked only after every section has been read, so
                // they never stop loading. SubstitutionTokens is not among the sections checked.
                verifyUniqueSections(faults, optionsSection, metadataSection, customDefinitionDataSection,
                                        searchSection, sourceFilesSection);

                // Closes the reader and locks the file again, which records the time that
                // isTouched compares against.
                this.lockingReaderWriter.closeAndLock();
            }
            catch (FileNotFoundException ignore)
            {
                // Reached when the project file does not exist at the moment FileReader opens it.
                faults.add(new DefaultProjectFault(true, "Unable to locate the file: "
                                                            + this.projectFile.getName()));
            }
            catch (ExchangeFileException ex)
            {
                faults.add(new DefaultProjectFault(true, ex.getMessage()));
            }
            catch (Exception e)
            {
                // Any other failure, including runtime exceptions from the read methods, becomes a
                // fault instead of propagating.
                faults.add(new DefaultProjectFault(true,
                                                    "An exception was encountered while reading the compiler "
                                                    + "project file: " + e.getMessage()));
            }
        }

        return faults;
    }

    /**
     * Accepts only true or false, in any case. An absent or empty record gives false. Any other
     * text adds a fault and also gives false.
     */
    private boolean readAccessibilityValidationEnabled(ExchangeFileSection sectionFromXFile,
                                                        List<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        boolean accessibilityValidation = false;
        String accessibilityValidationEnabled =
                getRecordStringValue(sectionFromXFile, OptionsFields.ACCESSIBILITY_VALIDATION_ENABLED.toString());

        if (!StringUtil.isEmpty(accessibilityValidationEnabled))
        {
            if ("true".equalsIgnoreCase(accessibilityValidationEnabled) ||
                    "false".equalsIgnoreCase(accessibilityValidationEnabled))
            {
                accessibilityValidation = "true".equalsIgnoreCase(accessibilityValidationEnabled);
            }
            else
            {
                faults.add(new DefaultProjectFault(false,
                        "The accessibility validation record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return accessibilityValidation;
    }

    /**
     * Resolves AppDir against the root. The result must be an existing directory; otherwise a
     * fault is added and null is returned, and the next save then omits the record.
     */
    private static File readApplicationDirectory(ExchangeFileSection sectionFromXFile, File parentFile,
                                                    Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);

        File appFile = null;
        String appDir = getRecordStringValue(sectionFromXFile, OptionsFields.APP_DIR.toString());

        if (!StringUtil.isEmpty(appDir))
        {
            appFile = createFileFromRelativePath(parentFile, appDir);

            if (!appFile.exists() || !appFile.isDirectory())
            {
                appFile = null;
                faults.add(new DefaultProjectFault(false, "The application directory is invalid."));
            }
        }

        return appFile;
    }

    /**
     * Accepts only true or false, in any case. A missing record means archiving is off. Text such
     * as yes adds a fault and also leaves it off.
     */
    private static boolean readArchiveEnabled(ExchangeFileSection sectionFromXFile,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        boolean arcBoolean = false;
        String arcEnabled = getRecordStringValue(sectionFromXFile, OptionsFields.ARCHIVE_ENABLED.toString());

        if (!StringUtil.isEmpty(arcEnabled))
        {
            if ("true".equalsIgnoreCase(arcEnabled) || "false".equalsIgnoreCase(arcEnabled))
            {
                arcBoolean = "true".equalsIgnoreCase(arcEnabled);
            }
            else
            {
                faults.add(new DefaultProjectFault(false,
                        "The archive enabled record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return arcBoolean;
    }

    /**
     * When the section exists, customDefinitionData is cleared and refilled with each record name
     * paired with its first field. A record missing either value adds a fault and is skipped. The
     * section itself is returned for the duplicate check.
     */
    private ExchangeFileSection readCustomDefinitionDataMap(List<ProjectFault> faults)
    {
        Validator.notNull("faults", faults);

        ExchangeFileSection customDefinitionDataSection = getSectionFromXFile(
                CUSTOM_DEFINITION_DATA_MAP.getName(), false, faults);

        if (customDefinitionDataSection != null)
        {
            Iterator<ExchangeFileRecord> recordIterator = customDefinitionDataSection.getRecords();

            synchronized (this.customDefinitionData)
            {
                this.customDefinitionData.clear();

                while (recordIterator.hasNext())
                {
                    ExchangeFileRecord record = recordIterator.next();
                    String name = record.getName();
                    String value = record.getField(0);

                    if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value))
                    {
                        faults.add(new DefaultProjectFault(false,
                                "Records in the '" + customDefinitionDataSection.getName()
                                        + "' section must not be null."));
                    }
                    else
                    {
                        this.customDefinitionData.add(new CustomDefinitionData(name, value));
                    }
                }
            }
        }

        return customDefinitionDataSection;
    }

    /**
     * Same parsing rule as the other flags: true or false in any case. An absent record gives
     * false, and unparseable text gives false plus a fault.
     */
    private static boolean readDebugLoggingEnabled(ExchangeFileSection sectionFromXFile,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        boolean debugEnabledBoolean = false;
        String debugEnabled = getRecordStringValue(sectionFromXFile, OptionsFields.DEBUG_OUTPUT_ENABLED.toString());

        if (!StringUtil.isEmpty(debugEnabled))
        {
            if ("true".equalsIgnoreCase(debugEnabled) || "false".equalsIgnoreCase(debugEnabled))
            {
                debugEnabledBoolean = "true".equalsIgnoreCase(debugEnabled);
            }
            else
            {
                faults.add(new DefaultProjectFault(false,
                        "The debug logging record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return debugEnabledBoolean;
    }

    /**
     * Parses the WebValidationEnabled record by the same true-or-false rule. Absent or invalid
     * text gives false, and invalid text also adds a fault.
     */
    private static boolean readZFAValidationEnabled(ExchangeFileSection sectionFromXFile,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        boolean zfaValidation = false;
        String zfaValidationEnabled = getRecordStringValue(sectionFromXFile, OptionsFields.ZFA_VALIDATION_ENABLED.toString());

        if (!StringUtil.isEmpty(zfaValidationEnabled))
        {
            if ("true".equalsIgnoreCase(zfaValidationEnabled) ||
                    "false".equalsIgnoreCase(zfaValidationEnabled))
            {
                zfaValidation = "true".equalsIgnoreCase(zfaValidationEnabled);
            }
            else
            {
                faults.add(new DefaultProjectFault(false,
                        "The ibt validation record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return zfaValidation;
    }

    /**
     * Parses a non-negative integer, with zero allowed. Example: 12 gives 12, while -3 and abc
     * each add a fault and give 0. An absent record gives 0 with no fault.
     */
    private static int readErrorLimit(ExchangeFileSection sectionFromXFile, Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        int limit = 0;
        String limitString = getRecordStringValue(sectionFromXFile, OptionsFields.ERROR_LIMIT.toString());

        if (!StringUtil.isEmpty(limitString))
        {
            try
            {
                int tempLimit = Integer.parseInt(limitString);

                if (tempLimit > -1)
                {
                    limit = tempLimit;
                }
                else
                {
                    faults.add(new DefaultProjectFault(false,
                            "The error limit record in the '" + sectionFromXFile.getName()
                            + "' section must be a positive number."));
                }
            }
            catch (NumberFormatException ignore)
            {
                faults.add(new DefaultProjectFault(false,
                        "The error limit record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return limit;
    }

    /**
     * Resolves MediaDir against the root. Anything but an existing directory adds a fault and
     * gives null.
     */
    private static File readMediaDirectory(ExchangeFileSection sectionFromXFile, File parentFile,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);

        File mediaFile = null;
        String mediaDir = getRecordStringValue(sectionFromXFile, OptionsFields.MEDIA_DIR.toString());

        if (!StringUtil.isEmpty(mediaDir))
        {
            mediaFile = createFileFromRelativePath(parentFile, mediaDir);

            if (!mediaFile.exists() || !mediaFile.isDirectory())
            {
                mediaFile = null;
                faults.add(new DefaultProjectFault(false,
                        "The media directory record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return mediaFile;
    }

    /**
     * When the section exists, metadata is cleared and refilled with custom records built from
     * each record name and its first field. A record with an empty name or value adds a fault and
     * is skipped.
     */
    private ExchangeFileSection readMetadata(List<ProjectFault> faults)
    {
        Validator.notNull("faults", faults);

        ExchangeFileSection metadataSection = getSectionFromXFile(METADATA.getName(), false, faults);

        if (metadataSection != null)
        {
            Iterator<ExchangeFileRecord> recordIterator = metadataSection.getRecords();

            synchronized (this.metadata)
            {
                this.metadata.clear();

                while (recordIterator.hasNext())
                {
                    ExchangeFileRecord record = recordIterator.next();
                    String name = record.getName();
                    String value = record.getField(0);

                    if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value))
                    {
                        faults.add(new DefaultProjectFault(false,
                                "Records in the '" + metadataSection.getName() + "' section are invalid."));
                    }
                    else
                    {
                        this.metadata.add(MetadataRecord.makeCustomRecord(name, value));
                    }
                }
            }
        }

        return metadataSection;
    }

    /**
     * Loads every option from the section. Each reader falls back to its own default and adds a
     * fault for a bad value, so a partly invalid section still loads. When the section is absent,
     * no field is touched and the current values stay. verifyOptionsFields then reports record
     * names that OptionsFields does not list.
     */
    private ExchangeFileSection readOptions(List<ProjectFault> faults)
    {
        Validator.notNull("faults", faults);

        ExchangeFileSection optionsSection = getSectionFromXFile(OPTIONS.getName(), false, faults);

        if (optionsSection != null)
        {
            this.applicationDirectory = readApplicationDirectory(optionsSection, getRootDirectory(), faults);
            this.archiveEnabled = readArchiveEnabled(optionsSection, faults);
            this.debugLoggingEnabled = readDebugLoggingEnabled(optionsSection, faults);
            this.errorLimit = readErrorLimit(optionsSection, faults);
            this.zFAValidationEnabled = readZFAValidationEnabled(optionsSection, faults);
            this.accessibilityValidationEnabled = readAccessibilityValidationEnabled(optionsSection, faults);
            this.publishedGUID = readPublishedGUID(optionsSection, faults);
            this.mediaDirectory = readMediaDirectory(optionsSection, getRootDirectory(), faults);
            this.publishedClientVersion = readPublishedClientVersion(optionsSection);
            this.publishedExamName = readPublishedExamName(optionsSection);
            this.publishedLanguageCode = readPublishedLanguageCode(optionsSection, faults);
            this.publishedTranslatedTitle = readPublishedTranslatedTitle(optionsSection);
            this.publishedType = readPublishedType(optionsSection);
            this.repositoryPath = readRepositoryPath(optionsSection, getRootDirectory());
            this.repositoryType = readRepositoryType(optionsSection, faults);
            this.resourceContainerPath = readResourceContainerPath(optionsSection, getRootDirectory(), faults);
            this.scoringInformationFile = readScoringInformationFilePath(optionsSection, getRootDirectory(),
                                                                            faults);

            verifyOptionsFields(optionsSection, faults);
        }

        return optionsSection;
    }

    /**
     * The text is taken as written, with no validation.
     */
    private static String readPublishedClientVersion(ExchangeFileSection sectionFromXFile)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);

        return StringUtil.asString(getRecordStringValue(sectionFromXFile,
                OptionsFields.PUBLISHED_CLIENT_VERSION.toString()));
    }

    private static String readPublishedExamName(ExchangeFileSection sectionFromXFile)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);

        return StringUtil.asString(getRecordStringValue(sectionFromXFile,
                OptionsFields.PUBLISHED_EXAM_NAME.toString()));
    }

    /**
     * Parses with UUID.fromString. An absent record gives null; text it rejects adds a fault and
     * also gives null.
     */
    private static UUID readPublishedGUID(ExchangeFileSection sectionFromXFile,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        String guidString = getRecordStringValue(sectionFromXFile, OptionsFields.PUBLISHED_GUID.toString());
        UUID uuid = null;

        if (!StringUtil.isEmpty(guidString))
        {
            try
            {
                uuid = UUID.fromString(guidString);
            }
            catch (IllegalArgumentException ignored)
            {
                faults.add(new DefaultProjectFault(false,
                        "The published GUID record in the '" + sectionFromXFile.getName()
                        + "' does not match the pattern [FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF] where \"F\" is a "
                        + "hex character [0-9a-fA-F]."));
            }
        }

        return uuid;
    }

    /**
     * Starts from ENGLISH_US, which is also passed to LanguageCode.fromID as its fallback. If
     * fromID throws, a fault is added and ENGLISH_US stays.
     */
    private static LanguageCode readPublishedLanguageCode(ExchangeFileSection sectionFromXFile,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        LanguageCode language = LanguageCode.ENGLISH_US;
        String langCode = getRecordStringValue(sectionFromXFile,
                OptionsFields.PUBLISHED_LANGUAGE_CODE.toString());

        if (!StringUtil.isEmpty(langCode))
        {
            try
            {
                language = LanguageCode.fromID(langCode, LanguageCode.ENGLISH_US);
            }
            catch (Exception ignore)
            {
                faults.add(new DefaultProjectFault(false,
                        "The published language code record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return language;
    }

    private static String readPublishedTranslatedTitle(ExchangeFileSection sectionFromXFile)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);

        return StringUtil.asString(getRecordStringValue(sectionFromXFile,
                OptionsFields.PUBLISHED_TRANSLATED_TITLE.toString()));
    }

    /**
     * Only an absent record gives Exam; a present value is returned as written.
     */
    private static String readPublishedType(ExchangeFileSection sectionFromXFile)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);

        String type = getRecordStringValue(sectionFromXFile, OptionsFields.PUBLISHED_TYPE.toString());
        return type == null ?
                "Exam" : type;
    }

    /**
     * An absent record gives DEFAULT_REPOSITORY_PATH. Unlike the other path options, the resolved
     * path is not checked for existence here.
     */
    private static File readRepositoryPath(ExchangeFileSection sectionFromXFile, File parentFile)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);

        File repository = DEFAULT_REPOSITORY_PATH;
        String repPath = getRecordStringValue(sectionFromXFile, OptionsFields.REPOSITORY_PATH.toString());

        if (!StringUtil.isEmpty(repPath))
            repository = createFileFromRelativePath(parentFile, repPath);

        return repository;
    }

    /**
     * An absent record gives CENTER. If RepositoryType.fromID throws, a fault is added and CENTER
     * is kept.
     */
    private static RepositoryType readRepositoryType(ExchangeFileSection sectionFromXFile,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        RepositoryType repository = RepositoryType.CENTER;
        String repType = getRecordStringValue(sectionFromXFile, OptionsFields.REPOSITORY_TYPE.toString());

        if (!StringUtil.isEmpty(repType))
        {
            try
            {
                repository = RepositoryType.fromID(repType);
            }
            catch (Exception ignore)
            {
                faults.add(new DefaultProjectFault(false,
                        "The repository type record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return repository;
    }

    /**
     * Resolves ResourceContainer against the root. The result must be an existing regular file, so
     * a directory is refused with a fault and the method gives null.
     */
    private static File readResourceContainerPath(ExchangeFileSection sectionFromXFile,
            File parentFile, Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);

        File resource = null;
        String resourcePath = getRecordStringValue(sectionFromXFile,
                OptionsFields.RESOURCE_CONTAINER.toString());

        if (!StringUtil.isEmpty(resourcePath))
        {
            resource = createFileFromRelativePath(parentFile, resourcePath);

            if (!resource.exists() || !resource.isFile())
            {
                resource = null;
                faults.add(new DefaultProjectFault(false,
                        "The custom resource container record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return resource;
    }

    /**
     * Resolves ScoringInformationFile against the root by the same rule as the resource container:
     * an existing regular file, or null plus a fault.
     */
    private static File readScoringInformationFilePath(ExchangeFileSection sectionFromXFile,
            File parentFile, Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("parentFile", parentFile);
        Validator.notNull("faults", faults);

        File resource = null;
        String resourcePath = getRecordStringValue(sectionFromXFile,
                OptionsFields.SCORING_INFORMATION_FILE.toString());

        if (!StringUtil.isEmpty(resourcePath))
        {
            resource = createFileFromRelativePath(parentFile, resourcePath);

            if (!resource.exists() || !resource.isFile())
            {
                resource = null;
                faults.add(new DefaultProjectFault(false,
                        "The scoring information file record in the '" + sectionFromXFile.getName()
                        + "' section is invalid."));
            }
        }

        return resource;
    }

    /**
     * Replaces searches from the optional Search section. Columns are located by name. If type or
     * value is missing, each missing column adds a fault, and when records exist one more fault
     * says none could be read. The required column is never read.
     */
    private ExchangeFileSection readSearch(List<ProjectFault> faults)
    {
        Validator.notNull("faults", faults);

        ExchangeFileSection searchSection = getSectionFromXFile(SEARCH.getName(), false, faults);

        if (searchSection != null)
        {
            Iterator<ExchangeFileRecord> recordIterator = searchSection.getRecords();

            synchronized (this.searches)
            {
                this.searches.clear();

                int typeIndex = getFieldIndex(searchSection, SearchFields.TYPE.toString(), true, faults);
                int valueIndex = getFieldIndex(searchSection, SearchFields.VALUE.toString(), true, faults);

                if (typeIndex < 0 || valueIndex < 0)
                {
                    if (recordIterator.hasNext())
                    {
                        faults.add(new DefaultProjectFault(false,
                                        "Unable to read records in the '" + searchSection.getName()
                                                + "' section due to missing fields."));
                    }
                }
                else
                {
                    buildSearches(recordIterator, typeIndex, valueIndex, faults);
                }
            }
        }

        return searchSection;
    }

    /**
     * SourceFiles is the only section requested as required, so its absence adds a fault flagged
     * true. Only the name column is mandatory; without it no sources load, and if records exist an
     * extra fault explains why.
     */
    private ExchangeFileSection readSourceFiles(List<ProjectFault> faults)
    {
        Validator.notNull("faults", faults);

        ExchangeFileSection sourceFilesSection = getSectionFromXFile(SOURCE_FILES.getName(), true, faults);

        if (sourceFilesSection != null)
        {
            Iterator<ExchangeFileRecord> recordIterator = sourceFilesSection.getRecords();

            synchronized (this.sources)
            {
                this.sources.clear();

                int nameIndex = getFieldIndex(sourceFilesSection, SourceFilesFields.NAME.toString(), true,
                        faults);
                int languageIndex = getFieldIndex(sourceFilesSection, SourceFilesFields.LANGUAGE.toString(),
                		false, faults);

                if (nameIndex < 0)
                {
                    if (recordIterator.hasNext())
                    {
                        faults.add(new DefaultProjectFault(false,
                                        "Unable to read records in the '" + sourceFilesSection.getName()
                                                + "' section due to missing fields."));
                    }
                }
                else
                {
                    buildSourceFiles(recordIterator, nameIndex, languageIndex, faults);
                }
            }
        }

        return sourceFilesSection;
    }

    /**
     * Removes an equal entry. A null or absent record throws IndexOutOfBoundsException and leaves
     * the project unchanged.
     */
    @Override
    synchronized public void removeMetadata(MetadataRecord record)
    {
        if (record == null)
            throw new IndexOutOfBoundsException("Null: record");

        if (!this.metadata.contains(record))
            throw new IndexOutOfBoundsException("Does Not Contain: record");

        this.metadata.remove(record);
        this.dirtyFlag = true;
    }

    /**
     * Removal by index with bounds checks; only a successful removal marks the project dirty.
     */
    @Override
    public void removeSearch(int row)
    {
        if (row < 0)
            throw new IndexOutOfBoundsException("Row: " + row);

        if (row >= this.searches.size())
            throw new IndexOutOfBoundsException("Row: " + row);

        this.searches.remove(row);
        this.dirtyFlag = true;
    }

    /**
     * Removal by index with bounds checks; the remaining sources keep their relative order.
     */
    @Override
    public void removeSource(int row)
    {
        if (row < 0)
            throw new IndexOutOfBoundsException("Row: " + row);

        if (row >= this.sources.size())
            throw new IndexOutOfBoundsException("Row: " + row);

        this.sources.remove(row);
        this.dirtyFlag = true;
    }

    @Override
    public void setAccessibilityValidationEnabled(boolean enabled)
    {
        this.accessibilityValidationEnabled = enabled;
    }

    /**
     * Writes the in-memory project to file, or to the current project file when file is null, and
     * leaves it locked. Before anything is written, testLock makes sure no one else holds the
     * target and throws IOException if someone does. On success, file becomes the project file. On
     * failure, the previous project file is restored and locked again.
     */
    public void saveProject(File file) throws IOException
    {
        if(null == lockingReaderWriter)
        {
            // With no lock held, a throwaway helper with no file of its own runs the test.
            LockingReaderWriter tempReaderWriter = new LockingReaderWriter(null);
            tempReaderWriter.testLock(file);
        }
        else
        {
            // The current lock is left out of the test when the target is the locked file itself,
            // then released so the file can be rewritten.
            lockingReaderWriter.testLock(file);
            lockingReaderWriter.close();
            lockingReaderWriter = null;
        }

        File oldProjectFile = this.projectFile;

        if (file != null)
            this.projectFile = file;

        // Saving marks the project open and clean before the sections are rebuilt.
        this.openFlag = true;
        this.dirtyFlag = false;

        boolean isSuccess = false;
        
        try
        {
            // All known sections are removed first, so the written file holds only what the build
            // methods produce now.
            for(SectionDescriptor desc:SECTION_DESCRIPTORS)
            {
                this.xFile.removeSection(this.xFile.getSection(desc.getName()));
            }

            // Each build method reads the current fields and puts one section into xFile. Paths go
            // through createRelativePathFromFile, which throws unless the root exists as a
            // directory. Any exception, not only ExchangeFileException, ends in the restoring
            // branch below.
            buildOptionsSection();
            buildMetadataSection();
            buildCustomDataSection();
            buildSearchSection();
            buildSourceSection();

            // A new helper locks the target. createWriter releases that lock and truncates the
            // file before xFile writes into it.
            lockingReaderWriter = new LockingReaderWriter(this.projectFile);
            this.xFile.write(lockingReaderWriter.createWriter());
            isSuccess = true;
        }
        catch (ExchangeFileException ex)
        {
            // Rethrown as IOException carrying only the message; the finally block still runs
            // before it propagates.
            throw new IOException(ex.getMessage());
        }
        finally
        {
            // closeAndLock flushes and closes the writer, so the text reaches disk here, and then
            // locks the saved file again.
            if(isSuccess)
                lockingReaderWriter.closeAndLock();
            else
            {
                // On any failure, the previous project file is restored and locked again, so the
                // instance keeps guarding the file it had before the call.
                this.projectFile = oldProjectFile;
                if (null != lockingReaderWriter)
                    lockingReaderWriter.close();
                lockingReaderWriter = new LockingReaderWriter(this.projectFile);
            }
        }
        
    }

    @Override
    public void setApplicationDirectory(File path)
    {
        // Stores an existing directory as an absolute path, or clears it with null;
        // getUpdatedFileReference decides whether the project becomes dirty.
        this.applicationDirectory = getUpdatedFileReference(path, this.applicationDirectory);
    }

    @Override
    public void setArchiveEnabled(boolean enabled)
    {
        if (this.archiveEnabled != enabled)
        {
            this.dirtyFlag = true;
            this.archiveEnabled = enabled;
        }
    }

    @Override
    public void setDebugLoggingEnabled(boolean enabled)
    {
        if (this.debugLoggingEnabled != enabled)
        {
            this.dirtyFlag = true;
            this.debugLoggingEnabled = enabled;
        }
    }

    /**
     * Zero is allowed. A negative limit throws and leaves the current value.
     */
    @Override
    public void setErrorLimit(int limit)
    {
        if (limit < 0)
            throw new IllegalArgumentException("Less Than Zero: limit");

        if (this.errorLimit != limit)
        {
            this.dirtyFlag = true;
            this.errorLimit = limit;
        }
    }

    /**
     * Sets the flag saved as WebValidationEnabled, which also decides the schema returned by
     * getSchemaValidations.
     */
    @Override
    public void setWebValidationEnabled(boolean enabled)
    {
        if (this.zFAValidationEnabled != enabled)
        {
            this.dirtyFlag = true;
            this.zFAValidationEnabled = enabled;
        }
    }

    @Override
    public void setMediaDirectory(File path)
    {
        this.mediaDirectory = getUpdatedFileReference(path, this.mediaDirectory);
    }

    /**
     * Replaces all metadata with the given entries in their order and always marks the project
     * dirty.
     */
    @Override
    synchronized public void setMetadata(List<MetadataRecord> data)
    {
        if (data == null)
            throw new IllegalArgumentException("Null: data");

        this.dirtyFlag = true;

        this.metadata.clear();
        this.metadata.addAll(data);
    }

    /**
     * null is refused; setting the same text again leaves the project clean.
     */
    @Override
    public void setPublishedClientVersion(String version)
    {
        if (version == null)
            throw new IllegalArgumentException("Null: version");

        if (!version.equals(this.publishedClientVersion))
        {
            this.dirtyFlag = true;
            this.publishedClientVersion = version;
        }
    }

    @Override
    public void setPublishedExamName(String name)
    {
        if (name == null)
            throw new IllegalArgumentException("Null: name");

        if (!name.equals(this.publishedExamName))
        {
            this.dirtyFlag = true;
            this.publishedExamName = name;
        }
    }

    /**
     * Marks dirty on every call, even with the current value. null clears the GUID, so no record
     * is saved for it.
     */
    @Override
    public void setPublishedGUID(UUID uuid)
    {
        this.dirtyFlag = true;
        this.publishedGUID = uuid;
    }

    @Override
    public void setPublishedLanguageCode(LanguageCode code)
    {
        // Refuses null; setting the current code again changes nothing.
        if (code == null)
            throw new IllegalArgumentException("Null: code");

        if (code != this.publishedLanguageCode)
        {
            this.dirtyFlag = true;
            this.publishedLanguageCode = code;
        }
    }

    @Override
    public void setPublishedTranslatedTitle(String title)
    {
        if (title == null)
            throw new IllegalArgumentException("Null: title");

        if (!title.equals(this.publishedTranslatedTitle))
        {
            this.dirtyFlag = true;
            this.publishedTranslatedTitle = title;
        }
    }

    @Override
    public void setPublishedType(String type)
    {
        if (type == null)
            throw new IllegalArgumentException("Null: type");

        if (!type.equals(this.publishedType))
        {
            this.dirtyFlag = true;
            this.publishedType = type;
        }
    }

    @Override
    public void setRepositoryType(RepositoryType type)
    {
        if (type == null)
            throw new IllegalArgumentException("Null: type");

        if (type != this.repositoryType)
        {
            this.dirtyFlag = true;
            this.repositoryType = type;
        }
    }

    @Override
    public void setResourceContainerFile(File file)
    {
        // Same rules as the other path setters: the file must exist or be null, and
        // buildOptionsSection saves it relative to the root.
        this.resourceContainerPath = getUpdatedFileReference(file, this.resourceContainerPath);
    }

    @Override
    public void setScoringInformationFile(File file)
    {
        // Same rules as setResourceContainerFile; readScoringInformationFilePath later requires
        // the saved path to be a regular file.
        this.scoringInformationFile = getUpdatedFileReference(file, this.scoringInformationFile);
    }

    /**
     * Adds one fault, flagged false, for each Options record whose name OptionsFields does not
     * know, compared without case. Nothing is read from such a record.
     */
    private static void verifyOptionsFields(ExchangeFileSection sectionFromXFile,
            Collection<ProjectFault> faults)
    {
        Validator.notNull("sectionFromXFile", sectionFromXFile);
        Validator.notNull("faults", faults);

        Iterator<ExchangeFileRecord> iterator = sectionFromXFile.getRecords();

        while (iterator.hasNext())
        {
            ExchangeFileRecord record = iterator.next();

            if (OptionsFields.memberFromField(record.getName()) == null)
            {
                faults.add(new DefaultProjectFault(false,
                        "The following field in the '" + sectionFromXFile.getName()
                        + "' section is unrecognized: " + record.getName() + '.'));
            }
        }
    }

    /**
     * Reports record names that occur more than once within one section, ignoring case. The same
     * name in two different sections is allowed, and null sections are skipped. Example:
     * ErrorLimit and errorlimit both in Options add one fault flagged true, and each further copy
     * adds another.
     */
    private static void verifyUniqueSections(Collection<ProjectFault> faults, ExchangeFileSection... sections)
    {
        Validator.notNull("faults", faults);
        Validator.notNull("sections", sections);

        for (ExchangeFileSection section : sections)
        {
            if (section != null)
            {
                Iterator<ExchangeFileRecord> iterator = section.getRecords();
                Collection<String> list = new ArrayList<String>();

                while (iterator.hasNext())
                {
                    ExchangeFileRecord record = iterator.next();

                    if (list.contains(record.getName().toLowerCase()))
                    {
                        faults.add(new DefaultProjectFault(true,
                                "The record named "
                                        + record.getName()
                                        + " in the ["
                                        + section.getName()
                                        + "] section is defined more than once."));
                    }
                    else
                    {
                        list.add(record.getName().toLowerCase());
                    }
                }
            }
        }
    }
}
