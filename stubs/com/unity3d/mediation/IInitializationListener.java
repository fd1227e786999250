package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's initialization listener interface (type only). */
public interface IInitializationListener {
}
