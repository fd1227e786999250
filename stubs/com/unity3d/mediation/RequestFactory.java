package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's HTTP request factory (type only). */
public class RequestFactory {
}
