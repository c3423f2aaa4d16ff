package com.dorlera.exam.compiler.project;

import com.dorlera.exam.compiler.CompilerSearch;
import com.dorlera.exam.compiler.CustomDefinitionData;
import com.dorlera.xfile.SectionDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.RepositoryExamStore;
import vue.exam.core.repo.ResourceType;
import vue.exam.core.repo.SearchStrategies;
import vue.exam.core.repo.SearchStrategy;

/**
 * What every assessment project holds: its file, the repository it compiles to, the external
 * repositories it searches and the repositories of its custom definition data (object banks).
 * Relative paths are taken from the project file's folder.
 */
public abstract class BaseAssessmentProject implements AssessmentProject
{
    /** The repository of a project whose file names none, beside the project file. */
    protected static final File DEFAULT_REPOSITORY_PATH = new File("Exam.rep");
    /** Records of object bank name = repository file. */
    protected static final SectionDescriptor CUSTOM_DEFINITION_DATA_MAP
                                               = new SectionDescriptor("CustomDefinitionData", false, false, "nRecords");

    protected File projectFile;
    protected boolean dirtyFlag;
    protected File repositoryPath = DEFAULT_REPOSITORY_PATH;
    protected final List<CompilerSearch> searches = new ArrayList<CompilerSearch>();
    protected final List<CustomDefinitionData> customDefinitionData = new ArrayList<CustomDefinitionData>();

    /**
     * The project file's folder, or null while the project has no file.
     */
    @Override
    public File getRootDirectory()
    {
        return this.projectFile == null ? null : this.projectFile.getAbsoluteFile().getParentFile();
    }

    @Override
    public File getRepositoryFile()
    {
        return resolve(this.repositoryPath);
    }

    private File resolve(File file)
    {
        return file.isAbsolute() ? file : new File(getRootDirectory(), file.getPath());
    }

    @Override
    public List<CompilerSearch> getSearches()
    {
        return Collections.unmodifiableList(this.searches);
    }

    @Override
    public List<CustomDefinitionData> getCustomDefinitionData()
    {
        return Collections.unmodifiableList(this.customDefinitionData);
    }

    /**
     * Searches the custom definition repositories, then the external repositories; none when the
     * project names neither.
     */
    @Override
    public SearchStrategies getSearchStrategies()
    {
        List<String> paths = new ArrayList<String>();
        for (CustomDefinitionData data : this.customDefinitionData)
            paths.add(resolve(new File(data.getRepository())).getPath());
        for (CompilerSearch search : this.searches)
            paths.add(search.getValue().getPath());

        SearchStrategies strategies = new SearchStrategies();
        if (!paths.isEmpty())
            strategies.addStrategy(ResourceType.REPOSITORY, new SearchStrategy(paths.toArray(new String[paths.size()])));
        return strategies;
    }

    /**
     * The names of the assessments in the compiled repository; none before the first compile.
     *
     * @throws  IllegalStateException   if the repository cannot be read
     */
    @Override
    public Collection<String> getAssessmentNames()
    {
        List<String> names = new ArrayList<String>();
        File repository = getRepositoryFile();
        if (!repository.exists())
            return names;

        ExamStore store = null;
        try
        {
            store = RepositoryExamStore.open(repository, false, getSearchStrategies());
            for (ContentNode assessment : store.readContent(NodeType.ASSESSMENT, false, false))
                names.add(assessment.getContentName());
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
        return names;
    }
}
