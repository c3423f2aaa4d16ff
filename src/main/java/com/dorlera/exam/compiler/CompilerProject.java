/*
 * Declares the editable settings of a compiler project on top of AssessmentProject: an ordered
 * source list edited by row, external repositories, metadata records, and compile and publish
 * options. Main reads isDebugLoggingEnabled to run the compile. QTICompiler wraps each
 * getSourceFiles entry in a SourceFile in list order and hands getErrorLimit and
 * getResourceContainerPath to the backend.
 */
package com.dorlera.exam.compiler;

import com.dorlera.exam.compiler.project.AssessmentProject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import vue.exam.core.content.MetadataRecord;
import vue.exam.core.resource.LanguageCode;

/**
 * A compiler project: the QTI sources to compile in order, the metadata written into the
 * repository, and the options of the compile and of publishing.
 */
public interface CompilerProject extends AssessmentProject
{
    void addExternalRepository(File file);

    void addMetadata(String key, String value);

    void addSource(File file) throws IOException;

    /**
     * Copies the file into the project's archive when archiving is on.
     */
    void archive(File file) throws IOException;

    boolean containsExternalRepository(File file);

    boolean containsMetadata(String key);

    boolean containsSource(File file);

    void editMetadata(String key, String value, int row);

    File getApplicationDirectory();

    /**
     * QTICompiler passes this to the backend it builds for each compile.
     */
    int getErrorLimit();

    File getMediaDirectory();

    List<MetadataRecord> getMetadata();

    String getPublishedClientVersion();

    String getPublishedExamName();

    UUID getPublishedGUID();

    LanguageCode getPublishedLanguageCode();

    String getPublishedTranslatedTitle();

    String getPublishedType();

    RepositoryType getRepositoryType();

    File getResourceContainerPath();

    File getScoringInformationFile();

    /**
     * The list order is the compile order; moveSourceUp and moveSourceDown change it by row.
     */
    List<CompilerSource> getSourceFiles();

    boolean isAccessibilityValidationEnabled();

    boolean isArchiveEnabled();

    /**
     * Main passes this flag to Compiler.run.
     */
    boolean isDebugLoggingEnabled();

    boolean isWebValidationEnabled();

    void moveSourceDown(int row);

    void moveSourceUp(int row);

    void removeMetadata(MetadataRecord record);

    void removeSearch(int row);

    void removeSource(int row);

    void setAccessibilityValidationEnabled(boolean enabled);

    void setApplicationDirectory(File path);

    void setArchiveEnabled(boolean enabled);

    void setDebugLoggingEnabled(boolean enabled);

    void setErrorLimit(int limit);

    void setWebValidationEnabled(boolean enabled);

    void setMediaDirectory(File path);

    void setMetadata(List<MetadataRecord> data);

    void setPublishedClientVersion(String version);

    void setPublishedExamName(String name);

    void setPublishedGUID(UUID uuid);

    void setPublishedLanguageCode(LanguageCode code);

    void setPublishedTranslatedTitle(String title);

    void setPublishedType(String type);

    void setRepositoryType(RepositoryType type);

    void setResourceContainerFile(File file);

    void setScoringInformationFile(File file);
}
