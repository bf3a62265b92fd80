package t3.access;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import t3.access.model.Workspace;

/**
 * Type reference for deserializing the user's project list.
 */
class ProjectsTypeReference extends TypeReference<List<Workspace>> {

    /**
     * The owner reference is kept only so the type reference is tied to the client that built it;
     * Jackson reads just the generic type.
     */
    final AccessManagerClient owner;

    /**
     * Constructor for the type reference.
     *
     * @param owner The owning AccessManagerClient instance.
     */
    ProjectsTypeReference(AccessManagerClient owner) {
        super();
        this.owner = owner;
    }

}
