package com.dorlera.exam.compiler.project;

import com.dorlera.core.project.ProjectFault;
import com.dorlera.exam.compiler.CompilerSearch;
import com.dorlera.exam.compiler.CustomDefinitionData;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import vue.exam.core.repo.SearchStrategies;

/**
 * A project file whose compiled output is an assessment repository, with the other repositories
 * its content may refer to.
 */
public interface AssessmentProject
{
    List<ProjectFault> openProject();

    File getProjectPath();

    File getRootDirectory();

    File getRepositoryFile();

    List<CompilerSearch> getSearches();

    List<CustomDefinitionData> getCustomDefinitionData();

    SearchStrategies getSearchStrategies();

    Collection<String> getAssessmentNames();

    /**
     * The accommodation names of each assessment in the compiled repository, by assessment name.
     */
    Map<String, List<String>> getAccommodations();
}
