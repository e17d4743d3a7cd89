package host;

import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.portal.json.JSONArrayImpl;
import com.liferay.portal.json.JSONObjectImpl;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.security.permission.ResourceActions;
import com.liferay.portal.kernel.security.permission.ResourceActionsUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.util.HtmlImpl;
import com.liferay.registry.BasicRegistryImpl;
import com.liferay.registry.Registry;
import com.liferay.registry.RegistryUtil;
import com.liferay.registry.ServiceReference;
import com.liferay.registry.collections.ServiceReferenceMapper;
import com.liferay.registry.collections.ServiceTrackerMap;
import com.liferay.registry.collections.ServiceTrackerMapFactory;
import com.liferay.registry.collections.ServiceTrackerMapFactoryUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.logging.LogManager;

import javax.portlet.Portlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.ResourceServingPortlet;
import javax.portlet.ResourceURL;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.SessionTrackingMode;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Host stand-in for the Liferay portal, which is not here: an embedded Tomcat that plays the
 * portal's part for the bundle's portlet and no more. It creates the components that the bundle
 * declares under OSGI-INF, as the portal's component runtime would, registers them, and serves one
 * page: a page request renders the portlet, a resource request (p_p_lifecycle=2) serves its
 * resource command. Sign-in stand-in: ?screenName=NAME signs that user in for the HTTP session;
 * without it the visitor is a guest. The portal's own services that the kernel code reaches are
 * plain proxies answering defaults, with the few calls this portlet needs answered for real.
 */
public class PortalHost extends HttpServlet {

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("port", 8080);

		Tomcat tomcat = start(port);

		System.out.println(
			"Policy Tracking is served at http://localhost:" + port +
				"/?screenName=jdoe (sign in as jdoe; without screenName, a guest)");

		tomcat.getServer().await();
	}

	/**
	 * A JSON factory creating portal-impl's JSON objects and arrays.
	 */
	public static JSONFactory jsonFactory() {
		Map<String, Answer> answers = new HashMap<>();

		answers.put(
			"createJSONObject",
			a -> (a == null) ? new JSONObjectImpl() : new JSONObjectImpl((String)a[0]));
		answers.put(
			"createJSONArray",
			a -> (a == null) ? new JSONArrayImpl() : new JSONArrayImpl((String)a[0]));

		return stand(JSONFactory.class, null, answers);
	}

	/**
	 * Starts the host on the port (0 takes a free one): the portal's services, the bundle's
	 * components, and Tomcat with the page and the bundle's views.
	 */
	public static synchronized Tomcat start(int port) throws Exception {
		Tomcat tomcat = new Tomcat();

		tomcat.setBaseDir(Files.createTempDirectory("portal-host").toString());
		tomcat.setPort(port);
		tomcat.getConnector();

		URL view = PortalHost.class.getResource("/META-INF/resources/view.jsp");

		Context context = tomcat.addWebapp(
			"", new File(view.toURI()).getParentFile().getAbsolutePath());

		context.setParentClassLoader(PortalHost.class.getClassLoader());
		context.addServletContainerInitializer(
			(classes, servletContext) -> servletContext.setSessionTrackingModes(
				EnumSet.of(SessionTrackingMode.COOKIE)),
			null);

		Tomcat.addServlet(context, "portal", new PortalHost());
		context.addServletMappingDecoded("", "portal");

		tomcat.start();

		if (_portlet == null) {
			_setUpPortal();
			_deployBundles(context.getServletContext());
		}

		return tomcat;
	}

	@Override
	protected void service(
			HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		request.setCharacterEncoding("UTF-8");

		HttpSession session = request.getSession();

		// Anyone who passes ?screenName becomes that user for the session with no credentials,
		// unlike the Liferay portal, whose sign-in checks them.
		if (request.getParameter("screenName") != null) {
			session.setAttribute("screenName", request.getParameter("screenName"));
		}

		boolean resource = "2".equals(request.getParameter("p_p_lifecycle"));

		PortletRequest portletRequest = _portletRequest(
			resource ? ResourceRequest.class : RenderRequest.class, request);
		PortletResponse portletResponse = _portletResponse(
			resource ? ResourceResponse.class : RenderResponse.class, response);

		request.setAttribute("javax.portlet.config", _portletConfig);
		request.setAttribute("javax.portlet.request", portletRequest);
		request.setAttribute("javax.portlet.response", portletResponse);
		request.setAttribute(
			PortletRequest.LIFECYCLE_PHASE,
			resource ? PortletRequest.RESOURCE_PHASE : PortletRequest.RENDER_PHASE);

		try {
			request.setAttribute(
				WebKeys.THEME_DISPLAY,
				_themeDisplay(request, (String)session.getAttribute("screenName")));

			if (resource) {
				((ResourceServingPortlet)_portlet).serveResource(
					(ResourceRequest)portletRequest, (ResourceResponse)portletResponse);

				return;
			}

			// The page is a bare HTML shell around the portlet's output, with no theme or portlet
			// decoration as in the portal.
			response.setContentType("text/html;charset=UTF-8");

			response.getWriter().println(
				"<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Policy Tracking" +
					"</title></head><body>");

			_portlet.render((RenderRequest)portletRequest, (RenderResponse)portletResponse);

			response.getWriter().println("</body></html>");
		}
		catch (Exception exception) {
			throw new ServletException(exception);
		}
	}

	/**
	 * A proxy of the type: a call is answered by its answer when it has one, else by the delegate's
	 * method of the same name and parameters, else by a default (null, 0, false, empty).
	 */
	@SuppressWarnings("unchecked")
	private static <T> T stand(
		Class<T> type, Object delegate, Map<String, Answer> answers,
		Class<?>... moreTypes) {

		Class<?>[] types = new Class<?>[moreTypes.length + 1];

		types[0] = type;
		System.arraycopy(moreTypes, 0, types, 1, moreTypes.length);

		return (T)Proxy.newProxyInstance(
			PortalHost.class.getClassLoader(), types, new Stand(delegate, answers));
	}

	private static Object _default(Class<?> type) {
		if (type.isPrimitive() && (type != void.class)) {
			return Array.get(Array.newInstance(type, 1), 0);
		}
		else if (type == List.class) {
			return Collections.emptyList();
		}
		else if (type == Set.class) {
			return Collections.emptySet();
		}
		else if (type == Map.class) {
			return Collections.emptyMap();
		}
		else if (type == Enumeration.class) {
			return Collections.emptyEnumeration();
		}
		else if (type.isArray()) {
			return Array.newInstance(type.getComponentType(), 0);
		}

		return null;
	}

	private static Object _delegate(Object proxy) {
		return ((Stand)Proxy.getInvocationHandler(proxy))._delegate;
	}

	private static void _deployBundles(ServletContext servletContext) throws Exception {
		Registry registry = RegistryUtil.getRegistry();

		Enumeration<URL> manifests = PortalHost.class.getClassLoader().getResources(
			"META-INF/MANIFEST.MF");

		while (manifests.hasMoreElements()) {
			URL url = manifests.nextElement();
			Manifest manifest;

			try (InputStream inputStream = url.openStream()) {
				manifest = new Manifest(inputStream);
			}

			String components = manifest.getMainAttributes().getValue("Service-Component");

			if (components == null) {
				continue;
			}

			_portletContextName = manifest.getMainAttributes().getValue("Bundle-SymbolicName");

			for (String component : components.split(",")) {
				Element element;

				try (InputStream inputStream = new URL(url, "../" + component).openStream()) {
					element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
						inputStream).getDocumentElement();
				}

				Map<String, Object> properties = new HashMap<>();
				NodeList nodeList = element.getElementsByTagName("property");

				for (int i = 0; i < nodeList.getLength(); i++) {
					Element property = (Element)nodeList.item(i);

					properties.put(property.getAttribute("name"), property.getAttribute("value"));
				}

				// Each component is created with its no-argument constructor and registered as is,
				// with no references bound and no activate method called, unlike the OSGi
				// component runtime.
				Object service = Class.forName(
					((Element)element.getElementsByTagName("implementation").item(0)).getAttribute(
						"class")).newInstance();

				registry.registerService(
					((Element)element.getElementsByTagName("provide").item(0)).getAttribute(
						"interface"),
					service, properties);

				if (service instanceof Portlet) {
					_initPortlet(
						(Portlet)service, properties, servletContext,
						new URLClassLoader(new URL[] {new URL(url, "../")}, null));
				}
			}
		}
	}

	private static void _initPortlet(
			Portlet portlet, Map<String, Object> properties, ServletContext servletContext,
			ClassLoader bundleClassLoader)
		throws Exception {

		String name = (String)properties.get("javax.portlet.name");
		Map<String, String> initParameters = new LinkedHashMap<>();

		properties.forEach(
			(key, value) -> {
				if (key.startsWith("javax.portlet.init-param.")) {
					initParameters.put(
						key.substring("javax.portlet.init-param.".length()), (String)value);
				}
			});

		_namespace = "_" + name + "_";
		_portletName = name;

		Map<String, Answer> contextAnswers = new HashMap<>();

		contextAnswers.put("getPortletContextName", a -> _portletContextName);
		contextAnswers.put(
			"getRequestDispatcher",
			a -> stand(
				PortletRequestDispatcher.class, null,
				Collections.singletonMap(
					"include",
					b -> {
						servletContext.getRequestDispatcher((String)a[0]).include(
							(HttpServletRequest)_delegate(b[0]),
							(HttpServletResponse)_delegate(b[1]));

						return null;
					})));

		Map<String, Answer> configAnswers = new HashMap<>();

		configAnswers.put("getPortletName", a -> name);
		configAnswers.put("getPortletId", a -> name);
		configAnswers.put("getInitParameter", a -> initParameters.get(a[0]));
		configAnswers.put("getPortletContext", a -> _portletContext);
		configAnswers.put(
			"getResourceBundle",
			a -> ResourceBundle.getBundle(
				(String)properties.get("javax.portlet.resource-bundle"), (Locale)a[0],
				bundleClassLoader));

		_portletConfig = stand(LiferayPortletConfig.class, null, configAnswers);

		_portletContext = stand(PortletContext.class, servletContext, contextAnswers);

		portlet.init(_portletConfig);

		_portlet = portlet;
	}

	private static PortletRequest _portletRequest(
		Class<? extends PortletRequest> type, HttpServletRequest request) {

		Map<String, String[]> parameters = new HashMap<>();

		request.getParameterMap().forEach(
			(key, value) -> {
				if (key.startsWith(_namespace)) {
					parameters.put(key.substring(_namespace.length()), value);
				}
			});

		Map<String, Answer> answers = new HashMap<>();

		answers.put(
			"getParameter",
			a -> parameters.containsKey(a[0]) ? parameters.get(a[0])[0] : null);
		answers.put("getParameterMap", a -> parameters);
		answers.put("getPortletContext", a -> _portletContext);
		answers.put("getPortletName", a -> _portletName);
		// The mode is always VIEW and the window state always NORMAL here, whereas the portal
		// answers with the portlet's actual mode and state.
		answers.put("getPortletMode", a -> PortletMode.VIEW);
		answers.put("getWindowState", a -> WindowState.NORMAL);
		answers.put("getResourceID", a -> request.getParameter("p_p_resource_id"));
		// Every call on these preferences falls to the defaults, so getValue returns null instead
		// of the default it is given, unlike PortletPreferences, which returns that default when a
		// key has no value.
		answers.put("getPreferences", a -> stand(PortletPreferences.class, null, answers()));
		answers.put(
			"getPortletSession",
			a -> stand(PortletSession.class, request.getSession(), answers()));

		return stand(type, request, answers, LiferayPortletRequest.class);
	}

	private static PortletResponse _portletResponse(
		Class<? extends PortletResponse> type, HttpServletResponse response) {

		Map<String, Answer> answers = new HashMap<>();

		answers.put("getNamespace", a -> _namespace);
		// The title is written into the body as an h2 at the point of the call, whereas the portal
		// shows it as the portlet's title.
		answers.put(
			"setTitle",
			a -> {
				response.getWriter().println("<h2>" + a[0] + "</h2>");

				return null;
			});
		answers.put(
			"createResourceURL",
			a -> {
				String[] resourceID = new String[1];
				Map<String, Answer> urlAnswers = new HashMap<>();

				urlAnswers.put("setResourceID", b -> resourceID[0] = (String)b[0]);
				// The URL is a relative query with only p_p_id, p_p_lifecycle and p_p_resource_id,
				// whereas the portal's resource URLs also carry further parameters such as the
				// cacheability.
				urlAnswers.put(
					"toString",
					b -> "?p_p_id=" + _portletName + "&p_p_lifecycle=2&p_p_resource_id=" +
						resourceID[0]);

				return stand(ResourceURL.class, null, urlAnswers);
			});

		return stand(type, response, answers);
	}

	private static Map<String, Answer> answers() {
		return new HashMap<>();
	}

	@SuppressWarnings("deprecation")
	private static void _setUpPortal() throws Exception {
		// Every property read gives null, or false, 0 or an empty array, whereas the portal
		// answers with its configured portal properties.
		PropsUtil.setProps(stand(Props.class, null, answers()));

		// Loading the logging of portal-impl drops the JDK's log handlers; read them back

		LogFactoryUtil.getLog(PortalHost.class);
		LogManager.getLogManager().readConfiguration();

		new JSONFactoryUtil().setJSONFactory(jsonFactory());
		new HtmlUtil().setHtml(new HtmlImpl());

		Map<String, Answer> portalAnswers = new HashMap<>();

		portalAnswers.put("getHttpServletRequest", a -> _delegate(a[0]));
		portalAnswers.put("getLiferayPortletRequest", a -> a[0]);
		portalAnswers.put("getOriginalServletRequest", a -> a[0]);
		portalAnswers.put("getPortletId", a -> _portletName);
		portalAnswers.put(
			"getPortletTitle",
			a -> _portletConfig.getResourceBundle(((PortletRequest)a[0]).getLocale()).getString(
				"javax.portlet.title." + _portletName));

		new PortalUtil().setPortal(stand(Portal.class, null, portalAnswers));

		new ResourceActionsUtil().setResourceActions(
			stand(ResourceActions.class, null, answers()));

		Map<String, Answer> beanAnswers = new HashMap<>();

		beanAnswers.put(
			"locate",
			a -> {
				Map<String, Answer> serviceAnswers = new HashMap<>();

				serviceAnswers.put(
					"getPortletApp",
					b -> stand(
						com.liferay.portal.kernel.model.PortletApp.class, null,
						Collections.singletonMap("isWARFile", c -> true)));

				return stand(Class.forName((String)a[0]), null, serviceAnswers);
			});

		PortalBeanLocatorUtil.setBeanLocator(stand(BeanLocator.class, null, beanAnswers));

		RegistryUtil.setRegistry(new BasicRegistryImpl());

		Registry registry = RegistryUtil.getRegistry();

		registry.registerService(
			ExpandoBridgeFactory.class, stand(ExpandoBridgeFactory.class, null, answers()));

		ServiceTrackerMapFactoryUtil.setServiceTrackerMapFactory(
			stand(
				ServiceTrackerMapFactory.class, null,
				Collections.singletonMap(
					"openSingleValueMap", a -> _serviceTrackerMap(registry, a))));
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static Object _serviceTrackerMap(Registry registry, Object[] arguments)
		throws Exception {

		Map<Object, Object> services = new HashMap<>();

		// The map holds only the services registered when it is opened and does not follow later
		// registrations or removals, unlike the portal's service tracker maps.
		for (Object serviceReference :
				registry.getServiceReferences((Class)arguments[0], (String)arguments[1])) {

			((ServiceReferenceMapper)arguments[2]).map(
				(ServiceReference)serviceReference,
				key -> services.put(key, registry.getService((ServiceReference)serviceReference)));
		}

		return stand(
			ServiceTrackerMap.class, services,
			Collections.singletonMap("getService", a -> services.get(a[0])));
	}

	private static ThemeDisplay _themeDisplay(HttpServletRequest request, String screenName)
		throws Exception {

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(stand(Company.class, null, answers()));

		Map<String, Answer> userAnswers = new HashMap<>();

		userAnswers.put("getScreenName", a -> screenName);

		themeDisplay.setUser(stand(User.class, null, userAnswers));
		themeDisplay.setSignedIn(Validator.isNotNull(screenName));
		themeDisplay.setLocale(request.getLocale());

		return themeDisplay;
	}

	private static String _namespace;
	private static Portlet _portlet;
	private static LiferayPortletConfig _portletConfig;
	private static PortletContext _portletContext;
	private static String _portletContextName;
	private static String _portletName;

	private interface Answer {

		public Object apply(Object[] arguments) throws Exception;

	}

	private static class Stand implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments)
			throws Throwable {

			Answer answer = _answers.get(method.getName());

			if (answer != null) {
				return answer.apply(arguments);
			}
			else if (method.getName().equals("equals")) {
				return proxy == arguments[0];
			}
			else if (method.getName().equals("hashCode")) {
				return System.identityHashCode(proxy);
			}

			if (_delegate != null) {
				try {
					return _delegate.getClass().getMethod(
						method.getName(), method.getParameterTypes()).invoke(
							_delegate, arguments);
				}
				catch (NoSuchMethodException noSuchMethodException) {
				}
				catch (InvocationTargetException invocationTargetException) {
					throw invocationTargetException.getCause();
				}
			}

			return _default(method.getReturnType());
		}

		private Stand(Object delegate, Map<String, Answer> answers) {
			_delegate = delegate;
			_answers = answers;
		}

		private final Map<String, Answer> _answers;
		private final Object _delegate;

	}

}
